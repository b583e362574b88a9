/*
 * JSON-mapped exam slot carrying both raw and preformatted date and time strings, a serial number
 * and a featured flag.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, serialNo and isFeatured are non-null; yearName defaults to null, so Kotlin callers may
 * omit it.
 */
data class ExamSchedule(
    @SerializedName("id") val id: Int,
    @SerializedName("serial_no") val serialNo: Int,
    @SerializedName("subject_name") val subjectName: String?,
    @SerializedName("year_name") val yearName: String? = null,
    @SerializedName("exam_date") val examDate: String?,
    @SerializedName("formatted_date") val formattedDate: String?,
    @SerializedName("exam_day") val examDay: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?,
    @SerializedName("formatted_time") val formattedTime: String?,
    @SerializedName("target_datetime") val targetDateTime: String?,
    @SerializedName("is_featured") val isFeatured: Boolean
)
