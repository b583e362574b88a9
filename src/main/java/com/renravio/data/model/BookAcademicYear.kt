/*
 * Gson fills the nullable name from year_name, next to the id.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class BookAcademicYear(val id: Int, @SerializedName("year_name") val name: String?)
