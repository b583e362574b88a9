/*
 * Featured-exams response; unlike BookResponse, status is Boolean and all four fields are declared
 * non-null.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class FeaturedExamsResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("total_featured") val totalFeatured: Int,
    @SerializedName("data") val data: List<ExamSchedule>
)
