/*
 * Countdown held as text parts defaulting to "00", plus an expiry flag.
 */
package com.renravio.ui.components

data class TimeLeft(
    val days: String = "00",
    val hours: String = "00",
    val minutes: String = "00",
    val seconds: String = "00",
    val isExpired: Boolean = false
)
