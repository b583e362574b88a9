/*
 * Gson maps the JSON key year_name onto name, which may be null.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class AcademicYear(
    val id: Int,
    @SerializedName("year_name") val name: String?
)
