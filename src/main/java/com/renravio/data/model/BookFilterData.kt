/*
 * Groups the category, department and academic-year option lists; academic_years maps to
 * academicYears.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class BookFilterData(
    val categories: List<BookCategory>,
    val departments: List<BookDepartment>,
    @SerializedName("academic_years") val academicYears: List<BookAcademicYear>
)
