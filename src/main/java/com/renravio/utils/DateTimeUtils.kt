package com.renravio.utils

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

private val apiDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * Parses the server's "yyyy-MM-dd HH:mm:ss" form; null for a null, blank or malformed value.
 */
fun String?.parseApiDateTimeOrNull(): LocalDateTime? {
    if (isNullOrBlank()) return null
    return try {
        LocalDateTime.parse(this, apiDateTimeFormatter)
    } catch (e: DateTimeParseException) {
        null
    }
}
