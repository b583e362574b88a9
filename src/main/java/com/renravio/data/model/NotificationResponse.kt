package com.renravio.data.model

/**
 * An absent data key leaves data null.
 */
data class NotificationResponse(
    val status: Boolean,
    val message: String?,
    val data: List<NotificationData>?
)
