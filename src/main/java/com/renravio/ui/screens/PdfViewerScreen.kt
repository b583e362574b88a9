package com.renravio.ui.screens

import android.app.Activity
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BrightnessHigh
import androidx.compose.material.icons.filled.BrightnessLow
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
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
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.renravio.ui.components.NativePdfViewer
import com.renravio.ui.components.PdfTheme
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfViewerScreen(
    navController: NavController,
    url: String
) {
    // Decoding is redone only when url changes, so "%2Fdata%2Fa.pdf" becomes "/data/a.pdf". A
    // malformed escape makes decode throw, and the raw string is then used unchanged.
    val decodedUrl = remember(url) {
        try { URLDecoder.decode(url, "UTF-8") } catch (e: Exception) { url }
    }

    // This state survives recomposition. The top bar flips currentTheme and showSearch, the slider
    // sets brightness, a tap in the viewer flips showControls, and the dialog's text field holds
    // searchQuery.
    var currentTheme by remember { mutableStateOf(PdfTheme.LIGHT) }
    var brightness by remember { mutableFloatStateOf(1.0f) }
    var showControls by remember { mutableStateOf(true) }
    var showSearch by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Prevent screenshots
    val context = LocalContext.current
    // The Unit key means the flag is set once when the screen enters composition. If the context
    // is not an Activity, the safe calls skip both steps and nothing is set.
    DisposableEffect(Unit) {
        val activity = context as? Activity
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Clearing the flag on dispose keeps the window from staying screenshot-protected after
        // the user navigates away.
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // Only these two prefixes count as local. Anything else, including a relative path, falls
    // through to the WebView branch.
    val isLocalFile = decodedUrl.startsWith("/") || decodedUrl.startsWith("file://")
    val file = if (isLocalFile) {
        val path = if (decodedUrl.startsWith("file://")) decodedUrl.substring(7) else decodedUrl
        File(path)
    } else null

    // When showControls is false the top bar is left out entirely, so the content can use the full
    // height.
    Scaffold(
        topBar = {
            if (showControls) {
                TopAppBar(
                    title = { Text("PDF Viewer") },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                        }
                    },
                    actions = {
                        IconButton(onClick = { showSearch = !showSearch }) {
                            Icon(Icons.Default.Search, contentDescription = "Search")
                        }
                        IconButton(onClick = {
                            currentTheme = when (currentTheme) {
                                // Each tap moves to the other theme, and the same value goes to
                                // NativePdfViewer below.
                                PdfTheme.LIGHT -> PdfTheme.SEPIA
                                PdfTheme.SEPIA -> PdfTheme.LIGHT
                            }
                        }) {
                            // The icon shows the current theme, not the one a tap will switch to.
                            val icon = when(currentTheme) {
                                PdfTheme.LIGHT -> Icons.Default.LightMode
                                PdfTheme.SEPIA -> Icons.Default.BrightnessLow
                            }
                            Icon(icon, contentDescription = "Theme")
                        }
                    }
                )
            }
        }
    ) { padding ->
        if (isLocalFile && file?.exists() == true) {
            // Computed once with no key, so the count is not re-read while the screen stays
            // composed. The renderer is opened here only to read the count and is closed before
            // NativePdfViewer gets the file. Any failure yields 0 pages, and use() closes the
            // descriptor then too.
            val totalPages = remember {
                try {
                    // use() closes the descriptor even when PdfRenderer throws on a file that is
                    // not a valid PDF.
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                        val renderer = PdfRenderer(fd)
                        val count = renderer.pageCount
                        renderer.close()
                        count
                    }
                } catch (e: Exception) { 0 }
            }

            // The lambda reads totalPages, which is fixed for this composition, so the pager's
            // page count does not change.
            val pagerState = rememberPagerState(pageCount = { totalPages })

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (!showControls) PaddingValues(0.dp) else padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) gives the viewer all the height left over after the bottom control
                // panel, or the whole column when that panel is hidden.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    NativePdfViewer(
                        file = file,
                        theme = currentTheme,
                        pagerState = pagerState,
                        brightness = brightness,
                        onSingleTap = { showControls = !showControls }
                    )
                }
                
                if (showControls) {
                    // The panel is removed from layout when controls are hidden, not just made
                    // invisible.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        tonalElevation = 4.dp,
                        shadowElevation = 8.dp
                    ) {
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                            // Brightness Control
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.BrightnessLow, contentDescription = null, modifier = Modifier.size(20.dp))
                                // The range keeps brightness between 0.2 and 1.0. The value is
                                // only stored here and handed to NativePdfViewer, which applies
                                // it.
                                Slider(
                                    value = brightness,
                                    onValueChange = { brightness = it },
                                    valueRange = 0.2f..1.0f,
                                    modifier = Modifier.weight(1f).padding(horizontal = 16.dp)
                                )
                                Icon(Icons.Default.BrightnessHigh, contentDescription = null, modifier = Modifier.size(20.dp))
                            }
                            
                            // Page Navigation
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // The guard stops the jump at the first page. scrollToPage is a
                                // suspend call, so it runs in the composition's coroutine scope.
                                IconButton(onClick = { scope.launch { if (pagerState.currentPage > 0) pagerState.scrollToPage(pagerState.currentPage - 1) } }) {
                                    Icon(Icons.Default.ChevronLeft, contentDescription = "Prev")
                                }
                                // The pager counts from zero, so currentPage 0 is shown as page 1.
                                Text("Pag ${pagerState.currentPage + 1} de $totalPages", fontWeight = FontWeight.Bold)
                                // With 10 pages the last index is 9, so a tap on page index 9 does
                                // nothing.
                                IconButton(onClick = { scope.launch { if (pagerState.currentPage < totalPages - 1) pagerState.scrollToPage(pagerState.currentPage + 1) } }) {
                                    Icon(Icons.Default.ChevronRight, contentDescription = "Next")
                                }
                            }
                        }
                    }
                }

                // The dialog exists only in this local-file branch, so the search toggle shows
                // nothing while a WebView is displayed.
                if (showSearch) {
                    AlertDialog(
                        onDismissRequest = { showSearch = false },
                        title = { Text("Ir a página") },
                        text = { 
                            Column {
                                Text("Total de páginas: $totalPages", fontSize = 12.sp, color = Color.Gray)
                                // Any text can be typed here. It is parsed only when the confirm
                                // button is pressed.
                                OutlinedTextField(
                                    value = searchQuery,
                                    onValueChange = { searchQuery = it },
                                    singleLine = true,
                                    label = { Text("Número de página") },
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                        },
                        confirmButton = {
                            Button(onClick = {
                                val pageNum = searchQuery.toIntOrNull()
                                if (pageNum != null && pageNum in 1..totalPages) {
                                    // The entry is 1-based and the pager index 0-based, so typing
                                    // "3" with 10 pages scrolls to index 2. Text that is out of
                                    // range or not a number leaves the dialog open, and the query
                                    // is cleared in every case.
                                    scope.launch { pagerState.scrollToPage(pageNum - 1) }
                                    showSearch = false
                                }
                                searchQuery = ""
                            }) { Text("Ir") }
                        },
                        dismissButton = {
                            TextButton(onClick = { showSearch = false }) { Text("Cerrar") }
                        }
                    )
                }
            }
        } else {
            // This branch also handles a local path whose file does not exist, which is then
            // loaded into the WebView exactly as decoded.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // Setting a WebViewClient makes pages load inside this WebView and not
                        // hand navigation to an external browser.
                        webViewClient = WebViewClient()
                        settings.javaScriptEnabled = true
                        // The "http" prefix matches https too. The full address is encoded and
                        // passed as the url parameter of the embedded Google Docs viewer, and
                        // other strings are loaded as they are.
                        val finalUrl = if (decodedUrl.startsWith("http"))
                            "https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(decodedUrl, "UTF-8") else decodedUrl
                        // The factory runs once per AndroidView instance, so this load happens
                        // only on creation and not on recomposition.
                        loadUrl(finalUrl)
                    }
                },
                modifier = Modifier.fillMaxSize().padding(padding)
            )
        }
    }
}
