/*
 * Lays out the signed-out start screen as one centred column: the app name, then two full-width
 * buttons that each navigate the given NavController to a route from Screen. The navigate calls
 * set no pop options, so Welcome stays on the back stack below Login or Register. AuthTest relies
 * on this and waits for the app name to disappear before it uses the Login screen.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.ui.navigation.Screen

/**
 * The first screen for a signed-out user: the app's name and the ways to Login and Register.
 */
@Composable
fun WelcomeScreen(navController: NavController) {
    // fillMaxSize together with Arrangement.Center places the whole group in the vertical middle
    // of the screen. The 24dp padding keeps the full-width buttons away from the screen edges.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tests use this text as the sign that Welcome is on screen. Its disappearance tells them
        // another screen has replaced Welcome.
        Text(
            "RenraVio",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.height(32.dp))
        // Login uses a filled Button and Register an OutlinedButton, so the two actions differ in
        // emphasis. Both buttons take the full width of the column.
        Button(
            onClick = { navController.navigate(Screen.Login.route) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("লগইন")
        }
        // This 8dp gap is narrower than the 32dp gap above. The two buttons therefore read as one
        // group set apart from the title.
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedButton(
            onClick = { navController.navigate(Screen.Register.route) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("রেজিস্টার")
        }
    }
}
