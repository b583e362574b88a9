package com.renravio.ui.components

import com.renravio.utils.parseApiDateTimeOrNull
import java.time.Duration
import java.time.LocalDateTime

/**
 * Time left until targetDateTime as two-digit parts; expired once the target is not ahead, or
 * when it is missing or malformed.
 */
fun calculateTimeLeft(targetDateTime: String?): TimeLeft {
    val target = targetDateTime.parseApiDateTimeOrNull() ?: return TimeLeft(isExpired = true)
    val totalSeconds = Duration.between(LocalDateTime.now(), target).seconds
    if (totalSeconds <= 0) return TimeLeft(isExpired = true)
    return TimeLeft(
        days = "%02d".format(totalSeconds / 86400),
        hours = "%02d".format(totalSeconds % 86400 / 3600),
        minutes = "%02d".format(totalSeconds % 3600 / 60),
        seconds = "%02d".format(totalSeconds % 60),
        isExpired = false
    )
}
