package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * pdfFile may be absolute or relative to the server's base address.
 */
data class ModelTestData(
    val id: Int,
    val title: String?,
    val subject: String?,
    @SerializedName("test_date") val testDate: String?,
    @SerializedName("pdf_file") val pdfFile: String?
)
