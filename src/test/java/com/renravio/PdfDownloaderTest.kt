package com.renravio

import android.os.Looper
import com.renravio.ui.components.PdfDownloader
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows

class PdfDownloaderTest : AppTestBase() {
    private val done = mutableListOf<File>()

    /** Runs downloadPdf off the main thread, running the main looper so its onComplete can run. */
    private fun download(path: String, chapterId: Int): File? {
        val result = CompletableFuture<File?>()
        thread { result.complete(runBlocking { PdfDownloader.downloadPdf(context, baseUrl + path, 8, chapterId) { done += it } }) }
        repeat(1000) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            if (result.isDone) return result.get()
            Thread.sleep(10)
        }
        return result.get(1, TimeUnit.SECONDS)
    }

    @Test
    fun httpErrorMarksFailureAndExistingFileCompletesWithoutRequest() {
        routes["files/404.pdf"] = { MockResponse().setResponseCode(404) }
        assertNull(download("files/404.pdf", 9401))
        assertEquals(-1, PdfDownloader.downloadProgress.value[9401])
        assertEquals(emptyList<File>(), done)
        assertEquals(false, File(context.filesDir, "secure_pdfs/8/9401.pdf").exists())

        val file = File(context.filesDir, "secure_pdfs/8/9403.pdf").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val before = server.requestCount
        assertEquals(file, download("files/9403.pdf", 9403))
        assertEquals(listOf(file), done)
        assertEquals(before, server.requestCount)
        assertEquals(100, PdfDownloader.downloadProgress.value[9403])
    }
}
