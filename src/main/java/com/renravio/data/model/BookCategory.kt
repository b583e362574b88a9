/*
 * Gson fills the nullable name from the JSON key category_name.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class BookCategory(val id: Int, @SerializedName("category_name") val name: String?)
