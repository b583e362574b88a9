/*
 * JSON-mapped department; the dept_name key becomes name, which may be null.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class Department(
    val id: Int,
    @SerializedName("dept_name") val name: String?
)
