/*
 * Suspends while offsetX animates back to 0 over a 300 ms tween; toggleZoom launches it beside the
 * scale and Y resets.
 */
package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateOffsetXReset(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, animationSpec = tween(300))
}
