/*
 * Pairs a title and vector icon with a route string for one home entry.
 */
package com.renravio.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class HomeItem(
    val title: String,
    val icon: ImageVector,
    val route: String
)
