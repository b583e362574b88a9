/*
 * Declares a two-value enum whose only constants are LIGHT and SEPIA.
 */
package com.renravio.ui.components

enum class PdfTheme { LIGHT, SEPIA }
