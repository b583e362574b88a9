/*
 * Fetches featured exam schedules and the full routine list from the API and writes the results
 * into Compose state holders supplied by the caller. The loading flag is raised before the
 * requests and lowered in all outcomes, while the error message is cleared first and set only on
 * failure.
 */
package com.renravio.ui.screens

import androidx.compose.runtime.MutableState
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.model.ExamRoutine
import com.renravio.data.model.ExamSchedule

/**
 * Load featured and all exam routines from API.
 */
suspend fun loadRoutineData(
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    featuredExams: MutableState<List<ExamSchedule>>,
    allExams: MutableState<List<ExamRoutine>>,
    selectedYear: MutableState<String>
) {
    try {
        isLoading.value = true
        errorMessage.value = null

        // The two requests run one after the other, so an exception in either skips both list
        // updates.
        val featuredRes = RetrofitInstance.api.getFeaturedExams()
        val allExamsRes = RetrofitInstance.api.getAllExams()

        // A failed featured response leaves the previous list untouched and sets no error.
        if (featuredRes.isSuccessful) {
            featuredExams.value =
                featuredRes.body()?.data ?: emptyList()
        }

        if (allExamsRes.isSuccessful) {
            allExams.value =
                allExamsRes.body()?.data ?: emptyList()

            if (allExams.value.isNotEmpty()) {
                // The first routine's year becomes the default selection, and a null year becomes
                // an empty string.
                selectedYear.value =
                    allExams.value[0].yearName ?: ""
            }
        } else {
            // The error appears only when no routines are held, so data from an earlier load stays
            // visible.
            if (allExams.value.isEmpty()) {
                errorMessage.value = "\u0995\u09cb\u09a8\u09cb \u09b0\u09c1\u099f\u09bf\u09a8 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf"
            }
        }
    } catch (e: Exception) {
        errorMessage.value =
            "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995 \u09a4\u09cd\u09b0\u09c1\u099f\u09bf! \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964"
        e.printStackTrace()
    } finally {
        // Runs after success, failure or exception, so the loading flag never stays set.
        isLoading.value = false
    }
}
