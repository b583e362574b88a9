package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Zoomed in: animate back to the unzoomed, centred page; otherwise zoom in to 3x.
fun CoroutineScope.toggleZoom(
    scale: Animatable<Float, AnimationVector1D>,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>
) {
    // Scales up to 1.01 count as unzoomed, so a scale just above 1 zooms in instead of resetting.
    if (scale.value > 1.01f) {
        // Separate launches run the three resets in parallel.
        launch { animateScaleReset(scale) }
        launch { animateOffsetXReset(offsetX) }
        launch { animateOffsetYReset(offsetY) }
    } else {
        launch { animateScaleZoomIn(scale) }
    }
}
