/*
 * Exercises the chapter reader with real PDF bytes built by PDFBox and served by the mock server.
 * `openChapters` registers the product, details, access and chapter replies plus the file route,
 * then clicks through to the chapter. The tests check the page counter, next/previous navigation,
 * go-to-page checks, the theme colour, the download progress, and a chapter body that is not a
 * PDF.
 */
package com.renravio

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.renravio.ui.components.PdfDownloader
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes drawing the window produce real pixels, which `pageColor` compares.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderTest : AppTestBase() {
    /**
     * Builds a PDF with the given number of blank pages in memory and returns its bytes as a
     * response body.
     */
    private fun pdf(pages: Int): Buffer {
        val out = ByteArrayOutputStream()
        PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(out) }
        return Buffer().write(out.toByteArray())
    }

    /**
     * The download URL is absolute, built from `baseUrl`, so the chapter file is fetched from the
     * `files/<id>.pdf` route registered below. The defaults give chapter 51 with 3 pages.
     */
    private fun openChapters(chapter: Int = 51, body: Buffer = pdf(3)) {
        json("pdf-home/products.php", """{"status":true,"data":[{"book_id":5,"title":"হিসাববিজ্ঞান","sale_price":100}]}""")
        json("pdf-home/pdf-details.php", """{"status":true,"data":{"book_id":5,"title":"হিসাববিজ্ঞান","chapters":[]}}""")
        json("pdf-home/grant_pdf_access.php", """{"has_access":true}""")
        json("pdf-home/get_chapters.php", """{"status":"success","table_of_contents":[
            {"id":$chapter,"chapter_name":"প্রথম অধ্যায়","has_file":true,"download_url":"${baseUrl}files/$chapter.pdf","sub_chapters":[]}]}""")
        routes["files/$chapter.pdf"] = { MockResponse().setBody(body) }
        launch()
        click("পিডিএফ বুক")
        click("হিসাববিজ্ঞান")
        waitFor("পড়ুন")
        compose.onNodeWithText("পড়ুন").performScrollTo().performClick()
        click("প্রথম অধ্যায়")
    }

    @Test
    fun downloadedChapterOpensInReaderAndPagesMove() {
        openChapters()
        waitFor("Pag 1 de 3")
        // The progress map is keyed by chapter id; chapter 51 must have reached 100.
        assertEquals(100, PdfDownloader.downloadProgress.value[51])
        compose.onNodeWithContentDescription("Next").performClick()
        waitFor("Pag 2 de 3")
        compose.onNodeWithContentDescription("Prev").performClick()
        waitFor("Pag 1 de 3")
        compose.onNodeWithContentDescription("Search").performClick()
        // Page 9 is beyond the 3 pages, so the dialog stays open. A valid page 3 closes it and
        // moves to the last page.
        compose.onNodeWithText("Número de página").performTextInput("9")
        click("Ir")
        waitFor("Ir a página")
        compose.onNodeWithText("Número de página").performTextInput("3")
        click("Ir")
        waitGone("Ir a página")
        waitFor("Pag 3 de 3")

        // The theme button turns the page sepia and back: two themes, not three.
        val light = pageColor()
        compose.onNodeWithContentDescription("Theme").performClick()
        val sepia = pageColor()
        compose.onNodeWithContentDescription("Theme").performClick()
        assertNotEquals(light, sepia)
        assertEquals(light, pageColor())
    }

    @Test
    fun chapterThatIsNotAPdfOpensWithoutPages() {
        // The body is HTML, not a PDF. The reader still opens but reports zero pages.
        openChapters(52, Buffer().writeUtf8("<html>error</html>"))
        waitFor("Pag 1 de 0")
    }

    /** The colour a quarter down the middle of the screen, on the page. */
    private fun pageColor(): Int {
        // Waits for pending recomposition so a theme change is drawn before the capture.
        compose.waitForIdle()
        var color = 0
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Samples at half the width and a quarter of the height. For example, a 1080×1920
            // window gives the pixel at (540, 480).
            color = bitmap.getPixel(bitmap.width / 2, bitmap.height / 4)
        }
        return color
    }
}
