/*
 * Tests PdfDownloader's shared state: downloadProgress per chapter, completedDownloads, the
 * onComplete callback and files under filesDir/secure_pdfs/<id>/<chapterId>.pdf. That state
 * persists between tests, so each test uses its own chapter ids and reads only those entries.
 * onComplete runs on the main looper, so the test thread must idle that looper for callbacks to
 * arrive.
 */
package com.renravio

import android.os.Looper
import com.renravio.ui.components.PdfDownloader
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows

class PdfDownloaderTest : AppTestBase() {
    /**
     * Holds the files passed to onComplete. It is only appended while the test thread idles the
     * main looper, so it needs no locking.
     */
    private val done = mutableListOf<File>()

    /** Runs downloadPdf off the main thread, running the main looper so its onComplete can run. */
    private fun download(path: String, chapterId: Int): File? {
        // The suspend call runs under runBlocking on its own thread. Meanwhile the test thread
        // idles the main looper every 10ms, up to 1000 times, and then waits at most one more
        // second.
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
        // A 404 gives a null result and progress -1. The callback is not called, and no file is
        // left behind.
        assertNull(download("files/404.pdf", 9401))
        assertEquals(-1, PdfDownloader.downloadProgress.value[9401])
        assertEquals(emptyList<File>(), done)
        assertEquals(false, File(context.filesDir, "secure_pdfs/8/9401.pdf").exists())

        // A 3-byte file already at the target path is returned and reported without any request,
        // and its progress becomes 100.
        val file = File(context.filesDir, "secure_pdfs/8/9403.pdf").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val before = server.requestCount
        assertEquals(file, download("files/9403.pdf", 9403))
        assertEquals(listOf(file), done)
        assertEquals(before, server.requestCount)
        assertEquals(100, PdfDownloader.downloadProgress.value[9403])
    }

    @Test
    fun downloadsRunningTogetherAreAllRecordedAndADoubleTapDownloadsOnce() {
        routes["files/9410.pdf"] = { MockResponse().setBody("%PDF-1.4") }
        // The ids are 9410 plus the 200 ids 9420 to 9619, whose files already exist, so only 9410
        // needs the network.
        val ids = listOf(9410) + (9420 until 9620).onEach {
            File(context.filesDir, "secure_pdfs/8/$it.pdf").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        }
        // Every IO thread waits until all taps are made, so no download starts before then.
        val tapped = CountDownLatch(1)
        // 64 is the default thread limit of Dispatchers.IO. Blocking that many threads queues
        // every startDownload until the latch opens.
        repeat(64) { CoroutineScope(Dispatchers.IO).launch { tapped.await() } }
        // Starting 9410 twice is the double tap. It must still yield a single request and a single
        // onComplete entry, which keeps done at the same size as ids.
        PdfDownloader.startDownload(context, baseUrl + "files/9410.pdf", 8, 9410) { done += it }
        ids.forEach { id -> PdfDownloader.startDownload(context, baseUrl + "files/$id.pdf", 8, id) { done += it } }
        tapped.countDown()
        for (i in 0 until 1000) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            if (done.size >= ids.size) break
            Thread.sleep(10)
        }
        // Names are sorted by their number because completion order is not fixed.
        // completedDownloads is filtered to these ids because it also holds entries from other
        // tests.
        assertEquals(ids.map { "$it.pdf" }, done.map { it.name }.sortedBy { it.removeSuffix(".pdf").toInt() })
        assertEquals(ids.toSet(), PdfDownloader.completedDownloads.value.filter { it in ids }.toSet())
        assertEquals(ids.map { 100 }, ids.map { PdfDownloader.downloadProgress.value[it] })
        assertEquals(1, requestsTo("files/9410.pdf").size)
    }
}
