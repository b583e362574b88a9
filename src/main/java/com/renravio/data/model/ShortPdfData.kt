package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * shortPdf is the preview file's address, absolute or relative to the server.
 */
data class ShortPdfData(
    @SerializedName("book_id") val bookId: Int,
    @SerializedName("short_pdf") val shortPdf: String?
)
