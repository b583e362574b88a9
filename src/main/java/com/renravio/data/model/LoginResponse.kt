package com.renravio.data.model

/**
 * On a true status data holds the signed-in user; otherwise message says why.
 */
data class LoginResponse(
    val status: Boolean,
    val message: String?,
    val data: ProfileData?
)
