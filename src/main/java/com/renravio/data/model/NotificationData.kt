package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * createdAt stays the string the server sends.
 */
data class NotificationData(
    val id: Int,
    val title: String?,
    val message: String?,
    @SerializedName("created_at") val createdAt: String?
)
