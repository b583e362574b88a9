/*
 * Maps an AppTheme value to one of two Material 3 colour schemes and hands that scheme to
 * MaterialTheme, which wraps the given content. Only the primary and secondary colours are set, so
 * every other colour role keeps the defaults of lightColorScheme or darkColorScheme.
 */
package com.renravio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

enum class AppTheme { LIGHT, DARK }

private val LightColors = lightColorScheme(
    primary = Color(0xFF1565C0),
    secondary = Color(0xFF00897B)
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF90CAF9),
    secondary = Color(0xFF80CBC4)
)

@Composable
fun RenraVioTheme(theme: AppTheme, content: @Composable () -> Unit) {
    // Any value other than DARK, which means LIGHT, selects the light scheme.
    MaterialTheme(
        colorScheme = if (theme == AppTheme.DARK) DarkColors else LightColors,
        content = content
    )
}
