/*
 * Clears the stored session, then opens the welcome route with the whole back stack popped.
 */
package com.renravio.ui.screens

import androidx.navigation.NavController
import com.renravio.data.local.SessionManager
import com.renravio.ui.navigation.Screen

suspend fun logoutToWelcome(sessionManager: SessionManager, navController: NavController) {
        sessionManager.clearSession()
        navController.navigate(Screen.Welcome.route) {
            popUpTo(0)
        }
}
