/*
 * Suspends while offsetY animates back to 0 over a 300 ms tween; toggleZoom runs it in parallel
 * with the X and scale resets.
 */
package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateOffsetYReset(offsetY: Animatable<Float, AnimationVector1D>) {
    offsetY.animateTo(0f, animationSpec = tween(300))
}
