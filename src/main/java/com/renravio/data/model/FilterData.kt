/*
 * Filter option lists from JSON: categories, departments and academic years, the last read from
 * academic_years.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class FilterData(
    val categories: List<Category>,
    val departments: List<Department>,
    @SerializedName("academic_years") val academicYears: List<AcademicYear>
)
