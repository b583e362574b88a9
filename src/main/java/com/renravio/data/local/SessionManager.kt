package com.renravio.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Keeps the signed-in user in SharedPreferences. Each flow gives the stored value at once and then
 * every later change, whichever SessionManager instance made it.
 */
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)

    val userId: Flow<String?> = valueOf(KEY_USER_ID)
    val userName: Flow<String?> = valueOf(KEY_USER_NAME)
    val userPhone: Flow<String?> = valueOf(KEY_USER_PHONE)

    fun saveSession(userId: String, name: String?, phone: String?) {
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_NAME, name)
            .putString(KEY_USER_PHONE, phone)
            .apply()
    }

    suspend fun clearSession() {
        prefs.edit().clear().apply()
    }

    private fun valueOf(key: String): Flow<String?> = callbackFlow {
        // A null changed key means the whole file was cleared.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, changed ->
            if (changed == null || changed == key) trySend(p.getString(key, null))
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(prefs.getString(key, null))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_USER_PHONE = "user_phone"
    }
}
