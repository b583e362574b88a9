package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * PdfProduct's nested media object. Nothing reads it; the flat cover and short PDF fields are used
 * instead.
 */
data class Media(
    @SerializedName("cover_image") val coverImage: String?,
    @SerializedName("short_pdf") val shortPdf: String?
)
