/*
 * Wraps an exam-list reply: a status flag, a message and ExamRoutine entries under data.
 */
package com.renravio.data.model

import com.google.gson.annotations.SerializedName

data class AllExamsResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<ExamRoutine>
)
