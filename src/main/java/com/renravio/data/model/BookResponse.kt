/*
 * Generic JSON response envelope wrapping a nullable payload of type T with status, message and
 * counts.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class BookResponse<T>(
    val status: Any? = null,
    val message: String? = null,
    val data: T? = null,
    @SerializedName("total_found") val totalFound: Int? = null,
    @SerializedName("total_products") val totalProducts: Int? = null
)
