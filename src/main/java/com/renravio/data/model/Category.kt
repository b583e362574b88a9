package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * PDF category filter option; name comes from category_name and may be null.
 */
data class Category(val id: Int, @SerializedName("category_name") val name: String?)
