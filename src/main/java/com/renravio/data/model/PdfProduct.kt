/*
 * Gson model for a book in product listings, able to hold its details as flat snake_case fields or
 * as nested Pricing, Media and NameId objects.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Parsing fills only the fields whose keys are present, so a flat value like categoryName and a
 * nested one like category can each be null. The null defaults let Kotlin code build one from
 * bookId and title alone.
 */
data class PdfProduct(
    @SerializedName("book_id") val bookId: Int,
    val title: String?,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("dept_name") val deptName: String? = null,
    @SerializedName("year_name") val yearName: String? = null,
    val language: String? = null,
    @SerializedName("total_pages") val totalPages: Int? = null,
    @SerializedName("regular_price") val regularPrice: Double? = null,
    @SerializedName("sale_price") val salePrice: Double? = null,
    @SerializedName("discount_percent") val discountPercent: Int? = null,
    @SerializedName("cover_image") val coverImage: String? = null,
    @SerializedName("short_pdf") val shortPdf: String? = null,
    val description: String? = null,
    // Nested objects
    val pricing: Pricing? = null,
    val media: Media? = null,
    val category: NameId? = null,
    val department: NameId? = null,
    @SerializedName("academic_year") val academicYear: NameId? = null
)
