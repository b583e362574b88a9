package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Animates to 3x over 300 ms. toggleZoom treats anything above 1.01 as zoomed.
 */
suspend fun animateScaleZoomIn(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(3f, animationSpec = tween(300))
}
