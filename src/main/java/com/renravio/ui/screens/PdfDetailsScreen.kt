/*
 * Shows one book's details screen: a cover header with metadata and action buttons, then a chapter
 * list, loaded first from the offline cache and then refreshed from the server. PdfDetailsScreen
 * owns all the state, which is the details, the loading flag, the access flag and the dialog flag.
 * It passes plain values and callbacks down to BookHeader, ChapterItem and PdfBuyDialog, which
 * keep no state of their own. The access flag decides whether the header offers reading or buying,
 * and whether a chapter tap opens the viewer or the purchase dialog. Server results that arrive
 * are written back to the cache, so a later offline visit can show them.
 */
package com.renravio.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.local.SessionManager
import com.renravio.data.model.Chapter
import com.renravio.data.model.PdfDetails
import com.renravio.ui.navigation.Screen

/**
 * Entry composable for the route; bookId selects both the cached record and every server request
 * made here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfDetailsScreen(
    navController: NavController,
    bookId: Int
) {
    // Stays null until the cache or the server supplies details; while it is null and loading has
    // finished, the body renders nothing.
    var details by remember { mutableStateOf<PdfDetails?>(null) }
    // Starts true so the spinner shows at once; a cache hit clears it early so cached content
    // appears while the network calls run, and finally clears it in every other case.
    var isLoading by remember { mutableStateOf(true) }
    // Defaults to locked and becomes true only when the cache or the server reports access.
    var hasAccess by remember { mutableStateOf(false) }
    // Set by the header's buy button or a locked chapter tap, and read at the end of the function
    // to overlay PdfBuyDialog.
    var showBuyDialog by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Remembered so one instance survives recomposition instead of being rebuilt on every pass;
    // the same holds for the cache manager below.
    val sessionManager = remember { SessionManager(context) }
    val cacheManager = remember { OfflineCacheManager(context) }
    // Starts as null before the session store emits; because userId is an effect key, the loader
    // runs again once a real id arrives, and only that run makes the server access check.
    val userId by sessionManager.userId.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    // Prefix for relative cover paths, used by BookHeader when building the image URL.
    val baseUrl = "https://books-site.example/"

    // Steps run cache first, then server, so the screen is usable offline and fresh data replaces
    // the cached copy whenever the server answers.
    LaunchedEffect(bookId, userId) {
        // 1. Load from cache if available
        val cached = cacheManager.getPdfDetails(bookId)
        if (cached != null) {
            details = cached
            isLoading = false
        }
        
        // 2. Check for cached access (backup)
        hasAccess = cacheManager.hasAccess(bookId)

        // Any exception in the details or access calls skips the remaining calls, but finally
        // still stops the spinner and cached values stay on screen.
        try {
            // 3. Always attempt to fetch fresh data from server
            val response = RetrofitInstance.api.getPdfDetails(bookId)
            // A failed response or an empty body leaves whatever the cache supplied.
            if (response.isSuccessful) {
                val fetchedDetails = response.body()?.data
                if (fetchedDetails != null) {
                    details = fetchedDetails
                    cacheManager.savePdfDetails(bookId, fetchedDetails)
                }
            }

            // Check Access from Server
            val uid = userId?.toIntOrNull()
            // toIntOrNull turns a missing or non-numeric id into null, which skips the server
            // check and keeps the cached access value.
            if (uid != null) {
                val accessRes = RetrofitInstance.api.checkPdfAccess(uid, bookId)
                if (accessRes.isSuccessful) {
                    // A successful reply without a body counts as no access, and that false is
                    // cached, replacing any earlier cached true.
                    val isPurchased = accessRes.body()?.hasAccess ?: false
                    hasAccess = isPurchased
                    cacheManager.saveAccess(bookId, isPurchased)
                }
            }

            // A failing short preview request is only logged
            try {
                // The short preview data is only stored in the cache here; this screen never
                // displays it.
                val shortRes = RetrofitInstance.api.getShortPdf(bookId)
                if (shortRes.isSuccessful) {
                    val shortData = shortRes.body()?.data
                    if (shortData != null) {
                        cacheManager.saveShortPdf(bookId, shortData)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on success and on failure alike, so the spinner is cleared after every attempt
            // even when there was no cache hit.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("বইয়ের বিস্তারিত", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.Filled.ArrowBackIosNew, contentDescription = "Back", modifier = Modifier.size(20.dp))
                    }
                }
            )
        }
    ) { padding ->
        if (isLoading) {
            // The spinner shows only until the cache or the server has answered.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (details != null) {
            // When loading is done but details are still null, for example with no cache and a
            // failed fetch, neither branch matches and the body stays empty.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                item {
                    // details is a delegated var, so Kotlin cannot smart-cast it after the null
                    // check above and the check is restated with !!.
                    BookHeader(
                        details = details!!,
                        baseUrl = baseUrl,
                        hasAccess = hasAccess,
                        navController = navController,
                        onPreviewClick = {
                            navController.navigate(Screen.Preview.createRoute(bookId))
                        },
                        onBuyClick = {
                            showBuyDialog = true
                        }
                    )
                }
                item {
                    Text(
                        text = "অধ্যায়সমূহ",
                        modifier = Modifier.padding(16.dp),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // A null chapter list renders only the header and the section title.
                val chapters = details!!.chapters ?: emptyList()
                items(chapters) { chapter ->
                    ChapterItem(
                        chapter = chapter,
                        hasAccess = hasAccess,
                        onClick = {
                            if (hasAccess) {
                                navController.navigate(Screen.PdfViewer.createRoute(chapter.pdfFile ?: ""))
                            } else {
                                // A locked chapter opens the same purchase dialog as the header's
                                // buy button.
                                showBuyDialog = true
                            }
                        }
                    )
                }
            }
        }
    }

    // Drawn outside the Scaffold's content lambda, so the dialog appears whether or not details
    // have loaded.
    if (showBuyDialog) {
        // The messaging option opens an external link with ACTION_VIEW and then closes the dialog;
        // the hardcopy option closes it before navigating to the shop.
        PdfBuyDialog(
            onDismiss = { showBuyDialog = false },
            onWhatsAppClick = {
                val url = "https://api.whatsapp.com/send?phone=15550000000"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
                showBuyDialog = false
            },
            onHardcopyClick = {
                showBuyDialog = false
                navController.navigate(Screen.BookShop.route)
            }
        )
    }
}

/**
 * Stateless header: every action goes through the callbacks except the read button, which
 * navigates by itself.
 */
@Composable
fun BookHeader(
    details: PdfDetails,
    baseUrl: String,
    hasAccess: Boolean,
    navController: NavController,
    onPreviewClick: () -> Unit,
    onBuyClick: () -> Unit
) {
    // Absolute URLs pass through unchanged; any other value is appended to baseUrl, so
    // "covers/12.jpg" becomes baseUrl followed by "covers/12.jpg".
    val coverUrl = if ((details.coverImage ?: "").startsWith("http")) details.coverImage ?: "" else "$baseUrl${details.coverImage ?: ""}"

    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            modifier = Modifier
                .width(200.dp)
                .aspectRatio(0.7f)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.height(16.dp))
        Text(details.title ?: "শিরোনাম নেই", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // A missing category or year leaves that side blank, so when both are missing the line
        // shows only " | ".
        Text("${details.category?.name ?: ""} | ${details.academicYear?.name ?: ""}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        
        Spacer(Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // A missing page count is shown as 0.
            DetailInfo(Icons.Filled.Description, "${details.totalPages ?: 0} পৃষ্ঠা")
            DetailInfo(Icons.Filled.Language, details.language ?: "অজানা")
            DetailInfo(Icons.Filled.Star, "৪.৫ রেটিং")
        }
        
        Spacer(Modifier.height(24.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The preview button is offered whatever the access state.
            OutlinedButton(
                onClick = onPreviewClick, 
                modifier = Modifier.weight(1f), 
                shape = RoundedCornerShape(12.dp)
            ) { 
                Icon(Icons.Filled.Visibility, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("প্রিভিউ") 
            }
            
            // Access swaps the buy button for a read button in the same weighted slot, so the row
            // always keeps two equal halves.
            if (hasAccess) {
                // Navigates with details.bookId taken from the loaded record, not with the bookId
                // the screen was opened with.
                Button(
                    onClick = { navController.navigate(Screen.Chapters.createRoute(details.bookId)) }, 
                    modifier = Modifier.weight(1f), 
                    shape = RoundedCornerShape(12.dp)
                ) { 
                    Icon(Icons.AutoMirrored.Filled.MenuBook, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("পড়ুন") 
                }
            } else {
                Button(
                    onClick = onBuyClick, 
                    modifier = Modifier.weight(1f), 
                    shape = RoundedCornerShape(12.dp)
                ) { 
                    // A missing sale price is shown as 0.
                    Text("৳${details.salePrice?.toInt() ?: 0} কিনুন") 
                }
            }
        }
        
        Spacer(Modifier.height(24.dp))
        Text("বইয়ের বিবরণ", modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(details.description ?: "কোনো বিবরণ নেই", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Small icon-over-label cell, used three times in the header's info row.
 */
@Composable
fun DetailInfo(icon: ImageVector, text: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.secondary)
        Text(text, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * The whole row and the lock button fire the same onClick, so the caller alone decides between
 * opening the chapter and offering a purchase.
 */
@Composable
fun ChapterItem(chapter: Chapter, hasAccess: Boolean, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(chapter.chapterName ?: "অধ্যায়") },
        leadingContent = { Icon(Icons.Default.Book, contentDescription = null) },
        trailingContent = {
            if (!hasAccess) {
                // The lock gets its own touch target; unlocked rows show a chevron instead.
                IconButton(onClick = onClick) { Text("🔒") }
            } else {
                Icon(imageVector = Icons.Default.ChevronRight, contentDescription = "Open")
            }
        },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/**
 * Purely presentational: each button only calls its callback, and closing the dialog is left to
 * the caller, which clears showBuyDialog in all three callbacks.
 */
@Composable
fun PdfBuyDialog(onDismiss: () -> Unit, onWhatsAppClick: () -> Unit, onHardcopyClick: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("কেনার অপশনসমূহ", fontWeight = FontWeight.Bold) },
        text = { Text("এই বইটি আপনি দুই ভাবে সংগ্রহ করতে পারেন। আপনার সুবিধামত একটি বেছে নিন।") },
        confirmButton = {
            Button(onClick = onWhatsAppClick, shape = RoundedCornerShape(12.dp)) { Text("কনফার্ম করতে হোয়াটসঅ্যাপ করুন") }
        },
        dismissButton = {
            TextButton(onClick = onHardcopyClick) { Text("হার্ডকপি সংগ্রহ করুন") }
        },
        shape = RoundedCornerShape(24.dp)
    )
}
