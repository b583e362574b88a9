/*
 * Opens the file read-only, builds a PdfRenderer on it, and stores the descriptor, renderer and
 * page count in the caller's state for pdfDisposableEffect to close later.
 */
package com.renravio.ui.components

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

fun loadPdfDocument(
    file: File,
    fileDescriptor: MutableState<ParcelFileDescriptor?>,
    renderer: MutableState<PdfRenderer?>,
    totalPages: MutableIntState
) {
    try {
        fileDescriptor.value = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // If this throws, the descriptor opened above stays stored, so dispose can still close it.
        renderer.value = PdfRenderer(fileDescriptor.value!!)
        totalPages.intValue = renderer.value?.pageCount ?: 0
    } catch (e: Exception) {
        // Failures are only logged, and totalPages keeps its previous value.
        e.printStackTrace()
    }
}
