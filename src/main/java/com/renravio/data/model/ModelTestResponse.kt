package com.renravio.data.model

/**
 * status is a string here, "success" or "true" on success.
 */
data class ModelTestResponse(
    val status: String?,
    val message: String?,
    val data: List<ModelTestData>?
)
