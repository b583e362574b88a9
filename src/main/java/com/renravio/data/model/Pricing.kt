package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * PdfProduct's nested pricing object. Nothing reads it; the flat price fields are used instead.
 */
data class Pricing(
    @SerializedName("regular_price") val regularPrice: Double?,
    @SerializedName("sale_price") val salePrice: Double?
)
