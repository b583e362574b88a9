/*
 * Shows a book's table of contents as an indented list, where each chapter that has a file can be
 * downloaded and then opened as a PDF. ChaptersScreen first shows the cached contents from
 * OfflineCacheManager, then fetches fresh contents for the logged-in user and saves them to the
 * cache along with an offline-access flag. The nested chapter tree is flattened into (chapter,
 * depth) pairs for a LazyColumn. Each row reads the shared PdfDownloader progress map and checks
 * for a local file, and TocItem and DownloadStatus turn that state into a row with a trailing
 * status widget.
 */
package com.renravio.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.local.SessionManager
import com.renravio.data.model.TocChapter
import com.renravio.data.model.TocResponse
import com.renravio.ui.components.PdfDownloader
import com.renravio.ui.navigation.Screen

/**
 * Screen state drives the layout in a fixed order: the spinner while loading, then the error with
 * a retry button, then the contents, and finally a fallback text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChaptersScreen(navController: NavController, bookId: Int) {
    var tocResponse by remember { mutableStateOf<TocResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Holds no data. Raising it only re-keys the LaunchedEffect below, which reruns the fetch.
    var retryCount by remember { mutableStateOf(0) }
    val context = LocalContext.current
    val sessionManager = remember { SessionManager(context) }
    val cacheManager = remember { OfflineCacheManager(context) }
    // Starts as null, so the effect first runs with only the cache and runs again once the stored
    // user id is emitted.
    val userId by sessionManager.userId.collectAsState(initial = null)
    val coroutineScope = rememberCoroutineScope()
    
    // Relative chapter download paths are joined onto this base. Paths that already start with
    // "http" are used as they are.
    val baseUrl = "https://books.example/"
    
    // Track download progress global state
    val downloadProgress by PdfDownloader.downloadProgress.collectAsState()

    // Reruns whenever the book, the user id or the retry counter changes, and is cancelled when
    // the screen leaves composition.
    LaunchedEffect(bookId, userId, retryCount) {
        // Load cached data first
        val cachedToc = cacheManager.getToc(bookId)
        // A cache hit fills the screen at once, so the network step below only refreshes it.
        if (cachedToc != null) {
            tocResponse = cachedToc
            isLoading = false // Show content immediately if available
        }

        // A null or non-numeric user id skips the request entirely, leaving whatever the cache
        // provided.
        userId?.toIntOrNull()?.let { id ->
            if (cachedToc == null) isLoading = true
            // Clears any earlier error so the retry path starts fresh.
            errorMessage = null
            try {
                val response = RetrofitInstance.api.getChapters(id, bookId)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A 2xx response still counts as a failure unless the body's status is exactly
                    // "success".
                    if (body != null && body.status == "success") {
                        // Only overwrite if data is valid
                        tocResponse = body 
                        // Saving here means the next visit, or a visit without network, starts
                        // from this copy.
                        cacheManager.saveToc(bookId, body)
                        cacheManager.saveAccess(bookId, true) // Grants offline access to this book
                    } else {
                        // With no cache the server's own status text is shown, or a fixed message
                        // when the body is null. With a cache, failures stay silent.
                        if (cachedToc == null) errorMessage = body?.status ?: "ডেটা লোড করতে সমস্যা হয়েছে"
                    }
                } else {
                    // The error message carries the HTTP status code, for example 500.
                    if (cachedToc == null) errorMessage = "সার্ভার এরর: ${response.code()}"
                }
            } catch (e: Exception) {
                // If it fails but we have cache, don't show error message as content is already visible
                if (cachedToc == null) {
                    errorMessage = "নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে ইন্টারনেট কানেকশন চেক করুন।"
                }
                // The exception is only logged. The UI reacts through errorMessage alone.
                e.printStackTrace()
            } finally {
                // Runs on success, failure and exception alike, so the spinner cannot stay up
                // after a request has been attempted.
                isLoading = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("বইটির অধ্যায়সমূহ", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (errorMessage != null) {
                Column(modifier = Modifier.align(Alignment.Center).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(errorMessage!!, color = MaterialTheme.colorScheme.error)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Shows the spinner at once and bumps retryCount so the effect refetches.
                    Button(
                        onClick = { 
                            isLoading = true
                            errorMessage = null 
                            retryCount++
                        }) {
                        Text("পুনরায় চেষ্টা করুন")
                    }
                }
            } else if (tocResponse != null) {
                // Walks the tree depth first, placing each chapter before its sub-chapters. For
                // example, A(A1, A2), B gives [(A,0), (A1,1), (A2,1), (B,0)]. This is recomputed
                // only when tocResponse changes.
                val flattenedChapters = remember(tocResponse) {
                    val result = mutableListOf<Pair<TocChapter, Int>>()
                    fun flatten(list: List<TocChapter>?, level: Int) {
                        list?.forEach { chap ->
                            result.add(chap to level)
                            flatten(chap.subChapters, level + 1)
                        }
                    }
                    flatten(tocResponse?.tableOfContents, 0)
                    result
                }

                // A successful response whose contents list is null or empty lands here.
                if (flattenedChapters.isEmpty()) {
                    Text("এই বইয়ের কোনো সূচিপত্র পাওয়া যায়নি", modifier = Modifier.align(Alignment.Center))
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(flattenedChapters) { (chapter, level) ->
                            // Check if the PDF is already downloaded before rendering the item
                            val localFileCheck = PdfDownloader.getLocalPdf(context, bookId, chapter.id)
                            val isDownloaded = localFileCheck != null
                            // Chapters missing from the progress map count as 0, which means not
                            // started.
                            val progress = downloadProgress[chapter.id] ?: 0

                            TocItem(
                                chapter = chapter,
                                level = level,
                                progress = progress,
                                isDownloaded = isDownloaded,
                                onClick = {
                                    if (chapter.hasFile && chapter.downloadUrl != null) {
                                        // A downloaded file opens directly. Otherwise a download
                                        // starts only while progress is 0 or below, so taps during
                                        // a running download do nothing.
                                        if (isDownloaded && localFileCheck != null) {
                                            // If already downloaded, directly navigate without starting download logic
                                            navController.navigate(Screen.PdfViewer.createRoute(localFileCheck.absolutePath))
                                        } else if (progress <= 0) {
                                            // Start download only if not already running
                                            val fullUrl = if (chapter.downloadUrl.startsWith("http")) {
                                                chapter.downloadUrl
                                            } else {
                                                // Ensure there is only one slash between base and path
                                                val cleanBase = baseUrl.trimEnd('/')
                                                // Trimming both sides yields exactly one slash,
                                                // whether the base ends with one and the path starts
                                                // with one or not. For example, "pdf/7.pdf" and
                                                // "/pdf/7.pdf" both join as base + "/pdf/7.pdf".
                                                val cleanPath = chapter.downloadUrl.trimStart('/')
                                                "$cleanBase/$cleanPath"
                                            }
                                            
                                            // The callback receives the saved file, or null on
                                            // failure. Success navigates straight to the viewer
                                            // with the file's absolute path.
                                            PdfDownloader.startDownload(context, fullUrl, bookId, chapter.id) { file ->
                                                if (file != null) {
                                                    navController.navigate(Screen.PdfViewer.createRoute(file.absolutePath))
                                                } else {
                                                    // The failure toast is the only feedback. The row
                                                    // falls back to whatever state the progress map then
                                                    // holds.
                                                    Toast.makeText(context, "ডাউনলোড ব্যর্থ হয়েছে", Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            } else {
                // Reached when loading has finished with neither contents nor an error set.
                Text("কোনো তথ্য পাওয়া যায়নি", modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

/**
 * Renders one flattened chapter row. Depth sets the font, the badge and the indent, and the row is
 * tappable only when the chapter has a file.
 */
@Composable
fun TocItem(
    chapter: TocChapter, 
    level: Int, 
    progress: Int,
    isDownloaded: Boolean,
    onClick: () -> Unit
) {
    ListItem(
        headlineContent = { 
            Text(
                text = chapter.chapterName ?: "", 
                fontSize = if (level == 0) 16.sp else 14.sp,
                fontWeight = if (level == 0) FontWeight.Bold else FontWeight.Normal
            ) 
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = (level * 16).dp)
            .clickable(enabled = chapter.hasFile, onClick = onClick),
        leadingContent = {
            if (level == 0) {
                // Only top-level chapters get the round book badge.
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Icon(
                        Icons.Default.MenuBook,
                        contentDescription = null,
                        modifier = Modifier.padding(8.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            } else {
                // Nested rows get this spacer in addition to the start padding above. At depth 2
                // that is 32 dp of padding plus a 32 dp spacer.
                Spacer(modifier = Modifier.width((level * 16).dp))
            }
        },
        trailingContent = {
            if (chapter.hasFile) {
                // Chapters without a file show no trailing widget at all.
                DownloadStatus(isDownloaded, progress, onClick)
            }
        },
        colors = ListItemDefaults.colors(
            containerColor = if (level == 0) MaterialTheme.colorScheme.surface else Color.Transparent
        )
    )
}

/**
 * A file's state at the end of its row: open when on the device, the progress while it downloads,
 * else a download button. Model tests show the same.
 */
@Composable
fun DownloadStatus(isDownloaded: Boolean, progress: Int, onClick: () -> Unit) {
    // A fixed 40 dp box keeps rows aligned whichever state is drawn.
    Box(
        modifier = Modifier.size(40.dp),
        contentAlignment = Alignment.Center
    ) {
        // The downloaded check wins over any progress value.
        if (isDownloaded) {
            // Green color for the view icon
            Icon(
                imageVector = Icons.Default.ChevronRight, 
                contentDescription = "View",
                tint = Color(0xFF4CAF50) 
            )
        } else if (progress in 1..99) {
            // Inside 1..99 this is true only for exactly 1, so 1 stands for "started, no
            // percentage yet".
            if (progress <= 1) {
                // Indeterminate spinner until real progress arrives
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = Color(0xFF4CAF50), // Active progress color (green)
                    strokeWidth = 3.dp,
                    trackColor = Color(0xFFE8F5E9) // Background progress color (light green)
                )
            } else {
                // The percentage is mapped to a 0–1 fraction, so 45 draws a 0.45 arc.
                CircularProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier.size(32.dp),
                    color = Color(0xFF4CAF50),
                    strokeWidth = 3.dp,
                    trackColor = Color(0xFFE8F5E9)
                )
                // The label sits centred over the ring inside the Box.
                Text("$progress%", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = Color(0xFF4CAF50))
            }
        } else {
            // Shown for 0, negatives and anything from 100 up on a file that is not yet
            // downloaded. It reuses the row's click handler, so it follows the same start-or-open
            // logic.
            IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
                Icon(
                    Icons.Default.Download, 
                    contentDescription = "Download", 
                    modifier = Modifier.size(20.dp),
                    tint = Color(0xFF3B82F6)
                )
            }
        }
    }
}
