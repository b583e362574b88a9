/*
 * Fetches the current user's profile from the API and reports the outcome through caller-owned
 * Compose state: profileData on success, errorMessage otherwise, with both busy flags cleared at
 * the end.
 */
package com.renravio.ui.screens

import androidx.compose.runtime.MutableState
import com.renravio.data.local.SessionManager
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.model.ProfileData
import kotlinx.coroutines.flow.first

suspend fun loadProfile(
        sessionManager: SessionManager,
        isRefreshing: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        profileData: MutableState<ProfileData?>,
        isLoading: MutableState<Boolean>,
) {
        isRefreshing.value = true
        errorMessage.value = null

        try {
            // Reads only the first userId emission; a missing or non-numeric id sets an error and
            // returns early, and finally still clears the flags.
            val userId = sessionManager.userId.first()?.toIntOrNull()
                ?: return run {
                    errorMessage.value = "ইউজার আইডি পাওয়া যায়নি। আবার লগইন করুন।"
                }
            val response = RetrofitInstance.api.getUserProfile(userId)

            // A body whose status is not true counts as failure even on an HTTP success code.
            if (response.isSuccessful && response.body()?.status == true) {
                profileData.value = response.body()?.data
            } else {
                errorMessage.value =
                    response.body()?.message ?: "প্রোফাইল লোড করতে ব্যর্থ হয়েছে"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage.value = "নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে আবার চেষ্টা করুন।"
        } finally {
            isLoading.value = false
            isRefreshing.value = false
        }
}
