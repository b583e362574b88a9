/*
 * Holds the label, route and icon for one navigation entry.
 */
package com.renravio.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(val label: String, val route: String, val icon: ImageVector)
