/*
 * Stand-in, for tests and runs under Robolectric only: Robolectric has no shadow for
 * android.graphics.pdf.PdfRenderer, whose native calls do nothing there, so a reader would get no
 * page count and no page. These shadows open the file with PDFBox instead and give the page count,
 * each page's size in points and the page drawn into the bitmap. Registered in
 * src/test/resources/robolectric.properties; not part of the app.
 */
package com.renravio.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @field:RealObject
    private lateinit var renderer: PdfRenderer
    internal lateinit var document: PDDocument

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The descriptor is left open: its owner closes it, as with the real renderer.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, renderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
    }

    @Implementation
    fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

    @Implementation
    fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

    /** Draws the whole page scaled to the bitmap's width; clip and transform are not supported. */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val image = PDFRenderer(document).renderImage(index, destination.width / getWidth().toFloat())
        val width = minOf(image.width, destination.width)
        val height = minOf(image.height, destination.height)
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() {}
}
