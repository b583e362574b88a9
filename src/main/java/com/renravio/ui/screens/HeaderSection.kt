/*
 * Draws the top row of the home screen, with the user's name and phone on the left and two icon
 * buttons on the right. The caller supplies the strings, the notification count and the security
 * action. Only the bell navigates on its own, to the notifications route, through the
 * NavController it is given.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.ui.navigation.Screen

/**
 * The user's name and phone, a security-policy button and a notification bell with its badge.
 */
@Composable
fun HeaderSection(
    userName: String,
    userPhone: String,
    navController: NavController,
    notificationCount: Int,
    onSecurityClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 takes all the remaining width, which pushes both buttons to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = userName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Text(text = userPhone, style = MaterialTheme.typography.bodyMedium)
        }
        // The security action is left to the caller, while the bell navigates by itself.
        IconButton(onClick = onSecurityClick) {
            Icon(Icons.Filled.Security, contentDescription = "নিরাপত্তা")
        }
        IconButton(onClick = { navController.navigate(Screen.Notifications.route) }) {
            BadgedBox(
                badge = {
                    if (notificationCount > 0) {
                        Badge { Text(notificationCount.toString()) }
                    }
                }
            ) {
                Icon(Icons.Filled.Notifications, contentDescription = "নোটিফিকেশন আইকন")
            }
        }
    }
}
