/*
 * Moves scale and both offsets straight to precomputed values with snapTo, without animation;
 * snapTo also stops any animation running on that Animatable.
 */
package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun applyZoomChange(
    zoomChange: Float,
    scale: Animatable<Float, AnimationVector1D>,
    newScale: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    newOffsetX: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    newOffsetY: Float
) {
    // When zoomChange is exactly 1, scale is left alone and any running scale animation continues,
    // while both offsets always snap.
    if (zoomChange != 1f) {
        scale.snapTo(newScale)
    }
    offsetX.snapTo(newOffsetX)
    offsetY.snapTo(newOffsetY)
}
