/*
 * Tests the model test list. Entries come from the server, and opening one downloads its PDF once
 * and shows it in the reader. An empty reply shows the server's message, and an HTTP error and an
 * unparseable body each show their own text. Refreshes reload the list after the stubbed reply
 * changes.
 */
package com.renravio

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelTestsTest : AppTestBase() {
    /**
     * json() adds the admin/api-home/ prefix to this path. The HTTP 500 stub below writes the full
     * key itself because it also needs a status code.
     */
    private val path = "modeltest/get_model_tests.php"

    private fun openModelTests() {
        launch()
        click("মডেল টেস্ট")
        waitGone("বুক শপ")
    }

    /**
     * Pulls down on the scrollable list to make the screen load the list again.
     */
    private fun refresh() = compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }

    @Test
    fun modelTestsListAndOneDownloadsAndOpensInReader() {
        val out = ByteArrayOutputStream()
        // Builds a real two-page PDF in memory with PDFBox, so the reader has pages to count.
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage()) }; doc.save(out) }
        routes["files/mt901.pdf"] = { MockResponse().setBody(Buffer().write(out.toByteArray())) }
        // The first entry's pdf_file points at the stubbed file on the mock server. The second
        // entry has no file.
        json(path, """{"status":"true","message":"ok","data":[
            {"id":901,"title":"প্রথম মডেল টেস্ট","subject":"রসায়ন","test_date":"২০ জুন ২০২৪","pdf_file":"${baseUrl}files/mt901.pdf"},
            {"id":902,"title":"দ্বিতীয় মডেল টেস্ট","subject":"গণিত","test_date":"২৫ জুন ২০২৪","pdf_file":null}]}""")
        openModelTests()
        waitFor("দ্বিতীয় মডেল টেস্ট")
        waitFor("গণিত")
        waitFor("রসায়ন")
        waitFor("২০ জুন ২০২৪")
        click("প্রথম মডেল টেস্ট")
        // The reader shows its page indicator for a two-page document. Exactly one request shows
        // the file was fetched a single time.
        waitFor("Pag 1 de 2")
        assertEquals(1, requestsTo("files/mt901.pdf").size)
    }

    @Test
    fun emptyListShowsServerMessageAndFailuresShowTheirTexts() {
        json(path, """{"status":"success","message":"এখনো কোনো টেস্ট নেই","data":[]}""")
        openModelTests()
        waitFor("এখনো কোনো টেস্ট নেই")

        // With an HTTP 500 reply, the screen shows its own load-failed text rather than the body's
        // message.
        routes["admin/api-home/$path"] = { MockResponse().setResponseCode(500).setBody("""{"message":"x"}""") }
        refresh()
        waitFor("মডেল টেস্ট লোড করতে ব্যর্থ হয়েছে")

        // A truncated body cannot be parsed. It is reported with the network error text.
        json(path, """{"status":"success","data":[""")
        refresh()
        waitFor("নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে আবার চেষ্টা করুন।")
    }
}
