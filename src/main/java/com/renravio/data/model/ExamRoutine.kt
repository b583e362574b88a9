/*
 * JSON-mapped routine for one year, holding a subject count and a nullable ExamSchedule list.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class ExamRoutine(
    @SerializedName("year_name") val yearName: String?,
    @SerializedName("total_subjects") val totalSubjects: Int,
    @SerializedName("schedules") val schedules: List<ExamSchedule>?
)
