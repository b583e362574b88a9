/*
 * Gson fills the nullable name from the JSON key dept_name.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class BookDepartment(val id: Int, @SerializedName("dept_name") val name: String?)
