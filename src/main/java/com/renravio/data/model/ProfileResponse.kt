package com.renravio.data.model

/**
 * A false status carries the reason in message and no data.
 */
data class ProfileResponse(
    val status: Boolean,
    val message: String?,
    val data: ProfileData?
)
