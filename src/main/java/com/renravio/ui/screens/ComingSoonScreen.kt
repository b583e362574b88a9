/*
 * Shows a screen with only the bottom navigation bar, driven by the given NavController, and an
 * empty body.
 */
package com.renravio.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.renravio.ui.components.AppBottomNavigation

@Composable
fun ComingSoonScreen(navController: NavController) {
    Scaffold(
        bottomBar = { AppBottomNavigation(navController) }
    ) {
    }
}
