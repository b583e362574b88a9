/*
 * Gson model for one book listing, keyed by book_id, with an optional hardcopy_id, prices, cover
 * and sample-PDF links, stock details and nested NameId references.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only bookId is non-null; title and the other fields are nullable. price, regularPrice and
 * salePrice are separate nullable Doubles, so code reading a price must handle any of them being
 * null.
 */
data class BookProduct(
    @SerializedName("book_id") val bookId: Int,
    @SerializedName("hardcopy_id") val hardcopyId: Int? = null,
    val title: String?,
    val price: Double? = null,
    @SerializedName("regular_price") val regularPrice: Double? = null,
    @SerializedName("sale_price") val salePrice: Double? = null,
    @SerializedName("cover_image") val coverImage: String? = null,
    @SerializedName("short_pdf") val shortPdf: String? = null,
    val language: String? = null,
    @SerializedName("total_pages") val totalPages: Int? = null,
    val description: String? = null,
    @SerializedName("stock_status") val stockStatus: String? = null,
    @SerializedName("stock_quantity") val stockQuantity: Int? = null,
    val category: NameId? = null,
    val department: NameId? = null,
    @SerializedName("academic_year") val academicYear: NameId? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
