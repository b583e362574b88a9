/*
 * Generic response envelope with data typed by T; status is Any? so any JSON type parses.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class PdfResponse<T>(
    val status: Any? = null,
    val message: String? = null,
    val data: T? = null,
    @SerializedName("total_found") val totalFound: Int? = null,
    @SerializedName("total_products") val totalProducts: Int? = null
)
