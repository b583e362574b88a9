package com.renravio.ui.components

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Utility to download PDFs to internal storage (Filesystem), writing to a temp file
 * first and renaming it once the download is complete.
 */
object PdfDownloader {

    /**
     * SupervisorJob keeps one failed download from cancelling the other downloads running in this
     * scope.
     */
    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    // Track download progress by chapterId (-1 on error, 100 when done)
    val downloadProgress = MutableStateFlow<Map<Int, Int>>(emptyMap())
    
    // Track completed downloads by chapterId
    val completedDownloads = MutableStateFlow<Set<Int>>(emptySet())

    /**
     * Background invoker for downloads.
     */
    fun startDownload(
        context: Context, 
        downloadUrl: String, 
        bookId: Int, 
        chapterId: Int,
        onComplete: (File) -> Unit = {}
    ) {
        // Progress values 1..99 mean a download is running. Absent/0, -1 (error) and 100 (done)
        // all allow a new start.
        val currentProgress = downloadProgress.value[chapterId] ?: 0
        if (currentProgress > 0 && currentProgress < 100) {
            return // Already downloading
        }
        // Marked running before the coroutine starts, so a second tap right after finds it running.
        updateProgress(chapterId, 1)
        
        downloadScope.launch {
            downloadPdfInternal(context, downloadUrl, bookId, chapterId, onComplete)
        }
    }

    private suspend fun downloadPdfInternal(
        context: Context, 
        rawUrl: String, 
        bookId: Int, 
        chapterId: Int,
        onComplete: (File) -> Unit = {}
    ): File? = withContext(Dispatchers.IO) {
        try {
            // Only spaces are percent-encoded. Every other character in the URL is passed through
            // unchanged.
            val downloadUrl = rawUrl.replace(" ", "%20")
            Log.d("PdfDownloader", "Starting download for chapter $chapterId: $downloadUrl")

            // Target location: app's internal storage
            val dir = File(context.filesDir, "secure_pdfs/$bookId")
            if (!dir.exists()) dir.mkdirs()
            
            val file = File(dir, "$chapterId.pdf")
            // Bytes go to the .tmp file and are renamed only after the stream ends, so a partial
            // download never appears under the final name.
            val tempFile = File(dir, "$chapterId.pdf.tmp")
            
            // Check if already downloaded
            if (file.exists() && file.length() > 0) {
                // A non-empty existing file counts as done. The state flows are still updated so
                // they match the disk after a restart.
                Log.d("PdfDownloader", "File already exists for chapter $chapterId")
                updateProgress(chapterId, 100)
                markCompleted(chapterId)
                withContext(Dispatchers.Main) { onComplete(file) }
                return@withContext file
            }

            // Init progress
            updateProgress(chapterId, 1)

            val url = URL(downloadUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 15_000
                readTimeout = 15_000
                requestMethod = "GET"
            }

            connection.connect()

            // Any status other than 200 is an error. onComplete is not called and null is
            // returned.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("PdfDownloader", "Server returned HTTP ${connection.responseCode} for chapter $chapterId")
                updateProgress(chapterId, -1)
                return@withContext null
            }

            // This is -1 when the server sends no length, which gives indeterminate progress
            // below.
            val totalLength = connection.contentLength
            var totalBytesRead = 0L

            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        if (totalLength > 0) {
                            // The Long math avoids Int overflow, e.g. 4096 of 8192 bytes gives 50.
                            // The clamp keeps the value off 0 and 100, so it reads as still
                            // running.
                            val progress = ((totalBytesRead * 100) / totalLength).toInt()
                            updateProgress(chapterId, progress.coerceIn(1, 99))
                        } else {
                            // Indeterminate - set to a low value to show activity
                            updateProgress(chapterId, 1)
                        }
                    }
                }
            }
            
            // Rename temp file to final file
            if (tempFile.renameTo(file)) {
                Log.d("PdfDownloader", "Download successful for chapter $chapterId")
                updateProgress(chapterId, 100)
                markCompleted(chapterId)
                
                // onComplete runs on the main thread, so callers may touch UI from it.
                withContext(Dispatchers.Main) {
                    onComplete(file)
                }
                return@withContext file
            } else {
                Log.e("PdfDownloader", "Failed to rename temp file for chapter $chapterId")
                updateProgress(chapterId, -1)
            }
        } catch (e: Exception) {
            Log.e("PdfDownloader", "Error downloading chapter $chapterId", e)
            updateProgress(chapterId, -1) // Indicate error
        }
        return@withContext null
    }

    private fun updateProgress(chapterId: Int, progress: Int) {
        // A new map is assigned so StateFlow emits. Mutating the current value in place would not
        // emit. update() retries on a concurrent change, so downloads running together on the IO
        // pool don't overwrite each other's progress.
        downloadProgress.update { current -> current + (chapterId to progress) }
    }
    
    private fun markCompleted(chapterId: Int) {
        completedDownloads.update { current -> current + chapterId }
    }

    fun getLocalPdf(context: Context, bookId: Int, chapterId: Int): File? {
        val file = File(context.filesDir, "secure_pdfs/$bookId/$chapterId.pdf")
        // Unlike the download path, a zero-length file is returned here too.
        return if (file.exists()) file else null
    }

    // Suspending variant that returns the downloaded file
    suspend fun downloadPdf(context: Context, downloadUrl: String, bookId: Int, chapterId: Int, onComplete: (File) -> Unit = {}): File? {
        return downloadPdfInternal(context, downloadUrl, bookId, chapterId, onComplete)
    }
}
