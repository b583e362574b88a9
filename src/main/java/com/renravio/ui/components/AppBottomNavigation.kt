/*
 * Draws the bottom bar for the five main tabs. A fixed list of label, route and icon entries
 * becomes the bar items. The current back-stack entry decides which item is highlighted, and a tap
 * navigates through the shared NavController.
 */
package com.renravio.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import com.renravio.ui.navigation.Screen

/**
 * The order here is the order on the bar. Each route must equal the one registered in the nav
 * graph, or its item is never shown as selected.
 */
private val bottomItems = listOf(
    NavigationItem("হোম", Screen.Home.route, Icons.Filled.Home),
    NavigationItem("রুটিন", Screen.Routine.route, Icons.Filled.CalendarMonth),
    NavigationItem("আমার পিডিএফ", Screen.MyPdfs.route, Icons.AutoMirrored.Filled.MenuBook),
    NavigationItem("নোটিফিকেশন", Screen.Notifications.route, Icons.Filled.Notifications),
    NavigationItem("প্রোফাইল", Screen.Profile.route, Icons.Filled.Person)
)

/**
 * Each item opens its route once, on top of the start destination, so switching tabs does not
 * grow the back stack.
 */
@Composable
fun AppBottomNavigation(navController: NavController) {
    // This is read as state, so the highlight follows every navigation, including back presses. On
    // a screen outside these five routes, no item is selected.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    NavigationBar {
        bottomItems.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = {
                    navController.navigate(item.route) {
                        // Without inclusive, the start destination itself stays at the bottom of
                        // the stack.
                        popUpTo(navController.graph.findStartDestination().id)
                        // Tapping the tab that is already open does not push a second copy of it.
                        launchSingleTop = true
                    }
                },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) }
            )
        }
    }
}
