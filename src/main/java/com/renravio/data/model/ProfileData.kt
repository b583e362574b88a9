package com.renravio.data.model

/**
 * The user as the server sends it, in a profile or a login reply.
 */
data class ProfileData(
    val id: Int,
    val name: String?,
    val phone: String?
)
