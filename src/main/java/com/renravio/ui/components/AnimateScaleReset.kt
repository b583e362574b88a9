/*
 * Suspends while scale animates back to 1 over 300 ms, which puts it under toggleZoom's 1.01
 * zoomed threshold.
 */
package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateScaleReset(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1f, animationSpec = tween(300))
}
