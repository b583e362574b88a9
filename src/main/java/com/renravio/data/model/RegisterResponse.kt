package com.renravio.data.model

/**
 * message tells the outcome either way.
 */
data class RegisterResponse(
    val status: Boolean,
    val message: String?
)
