/*
 * Gson model for one book's detail response, mapping snake_case JSON keys through @SerializedName
 * and holding category, department and academic year as NameId objects plus a Chapter list.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only bookId is non-null; any key absent from the JSON leaves its field null, so callers must
 * null-check every other value.
 */
data class PdfDetails(
    @SerializedName("book_id") val bookId: Int,
    val title: String?,
    val language: String?,
    @SerializedName("total_pages") val totalPages: Int?,
    val price: Double?,
    @SerializedName("regular_price") val regularPrice: Double?,
    @SerializedName("sale_price") val salePrice: Double?,
    @SerializedName("discount_percent") val discountPercent: Int?,
    @SerializedName("cover_image") val coverImage: String?,
    val description: String?,
    val category: NameId?,
    val department: NameId?,
    @SerializedName("academic_year") val academicYear: NameId?,
    val chapters: List<Chapter>?,
    @SerializedName("created_at") val createdAt: String?
)
