/*
 * Handles one pinch-and-pan gesture, reading pointer events until no pointer is pressed. For each
 * event it derives a scale, clamped to 1 to 8, and offsets clamped to the zoomed overflow, all
 * from the current animatable values. It hands them to applyZoomChange in a launched coroutine,
 * and consumes events only while zoomed or pinching.
 */
package com.renravio.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.zoomAndPanGestures(
    scale: Animatable<Float, AnimationVector1D>,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
) {
    do {
        val event = awaitPointerEvent()
        val isZoomGesture = event.changes.size > 1
        // A single pointer at about scale 1 is left unhandled and unconsumed, so the parent can
        // scroll.
        if (isZoomGesture || scale.value > 1.01f) {
            val zoom = event.calculateZoom()
            val pan = event.calculatePan()
            val nextScale = (scale.value * zoom).coerceIn(1f, 8f)
            // For example, width 1000 at nextScale 2 gives maxX 500, so offsetX stays within
            // -500..500; at scale 1 the range collapses to 0.
            val maxX = (size.width * (nextScale - 1f) / 2f).coerceAtLeast(0f)
            val maxY = (size.height * (nextScale - 1f) / 2f).coerceAtLeast(0f)
            val nextOffsetX = (offsetX.value + pan.x * nextScale).coerceIn(-maxX, maxX)
            val nextOffsetY = (offsetY.value + pan.y * nextScale).coerceIn(-maxY, maxY)
            // Launched so the loop goes on to the next event without waiting for applyZoomChange.
            scope.launch {
                applyZoomChange(
                    zoomChange = zoom,
                    scale = scale,
                    newScale = nextScale,
                    offsetX = offsetX,
                    newOffsetX = nextOffsetX,
                    offsetY = offsetY,
                    newOffsetY = nextOffsetY,
                )
            }
            // Keep the events from scrolling the parent while zoomed in or pinching
            if (nextScale > 1.01f || isZoomGesture) {
                event.changes.forEach { it.consume() }
            }
        }
    } while (event.changes.any { it.pressed })
}
