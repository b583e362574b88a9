/*
 * Decides which screen the app opens on and shows the app's navigation inside the theme. On launch
 * it reads the stored user id once, picks the Home route if one exists or Welcome if not, and
 * draws nothing until that choice is made. The light/dark choice lives in composition state, and
 * the nav host flips it through the toggle callback.
 */
package com.renravio

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.renravio.data.local.SessionManager
import com.renravio.ui.navigation.Screen
import com.renravio.ui.theme.AppTheme
import com.renravio.ui.theme.RenraVioTheme
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge display
        enableEdgeToEdge()

        setContent {
            // App Theme State
            val currentTheme = remember { mutableStateOf(AppTheme.LIGHT) }
            val context = this@MainActivity
            // remember keeps one SessionManager across recompositions, and the application context
            // keeps it from holding the activity.
            val sessionManager = remember { SessionManager(context.applicationContext) }

            // Check if user is already logged in
            val startDestination = produceState<String?>(initialValue = null) {
                // first() takes only the current stored value, so a later login or logout does not
                // change the start destination.
                val userId = sessionManager.userId.first()
                value = if (userId != null) Screen.Home.route else Screen.Welcome.route
            }

            // Don't show anything until we know the destination
            if (startDestination.value != null) {
                // Theme state uses remember rather than rememberSaveable, so it resets to LIGHT
                // when the activity is recreated.
                RenraVioTheme(currentTheme.value) {
                    // The !! cannot fail here because the enclosing check already ensured the
                    // value is non-null.
                    RenraVioNavHost(
                        startDestination = startDestination.value!!,
                        theme = currentTheme.value,
                        onToggleTheme = {
                            currentTheme.value = if (currentTheme.value == AppTheme.LIGHT)
                                AppTheme.DARK
                            else
                                AppTheme.LIGHT
                        }
                    )
                }
            }
        }
    }
}
