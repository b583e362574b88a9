/*
 * Builds the dispose callback for a DisposableEffect: it empties the page bitmap cache, then
 * closes the renderer and the descriptor that loadPdfDocument stored.
 */
package com.renravio.ui.components

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.ImageBitmap

fun pdfDisposableEffect(
    bitmapCache: SnapshotStateMap<Int, ImageBitmap?>,
    renderer: MutableState<PdfRenderer?>,
    fileDescriptor: MutableState<ParcelFileDescriptor?>
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            // The cache is cleared outside the try, so it empties even if closing fails.
            bitmapCache.clear()
            try {
                // Null states are skipped; if the renderer's close throws, the descriptor is not
                // closed and the error is only logged.
                renderer.value?.close()
                fileDescriptor.value?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
