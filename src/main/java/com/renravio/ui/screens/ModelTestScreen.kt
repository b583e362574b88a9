/*
 * Shows a pull-to-refresh list of model tests fetched from the API, with PDF download progress
 * from PdfDownloader passed down to the content. ModelTestScreen holds the list, loading,
 * refreshing and empty-message states and hands them to loadData, which fills them from a
 * coroutine on first composition and again on every pull. ModelTestItem draws one test as a
 * clickable card whose trailing slot shows its download status.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.model.ModelTestData
import com.renravio.ui.components.PdfDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModelTestScreen(navController: NavController) {
    // The list starts empty and loadData replaces it as a whole on a successful response.
    val modelTests = remember { mutableStateOf<List<ModelTestData>>(emptyList()) }
    // Starts true, and only loadData's finally block sets it to false, so it stays false for all
    // later refreshes.
    val isLoading = remember { mutableStateOf(true) }
    // Default text that loadData overwrites on an empty result, a failed response or an exception.
    val emptyMsg = remember { mutableStateOf("কোনো মডেল টেস্ট পাওয়া যায়নি") }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val baseUrl = "https://school-portal.example/"

    // ডাউনলোড প্রোগ্রেস ট্র্যাক করার জন্য
    val downloadProgress by PdfDownloader.downloadProgress.collectAsState()

    // রিফ্রেশ স্টেট
    val isRefreshing = remember { mutableStateOf(false) }

    // The Unit key runs the first load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadData(scope, isRefreshing, modelTests, emptyMsg, isLoading)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { modelTestTitle() },
                navigationIcon = { modelTestBackIcon(navController) }
            )
        }
    ) { padding ->

        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                loadData(scope, isRefreshing, modelTests, emptyMsg, isLoading)
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            modelTestContent(downloadProgress, context, navController, scope, isLoading, modelTests, emptyMsg, baseUrl)

        }
    }
}

/**
 * Launches on the given scope and returns at once. Compose redraws when the coroutine writes the
 * states. Each call starts a new coroutine and does not cancel an earlier one.
 */
private fun loadData(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    modelTests: MutableState<List<ModelTestData>>,
    emptyMsg: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    scope.launch {
        isRefreshing.value = true

        try {
            val response = RetrofitInstance.api.getModelTests()

            val body = response.body()
            val status = body?.status

            // Both an HTTP success and a status of "success" or "true" are needed. For example, a
            // 200 reply with status "false" goes to the else branch and keeps the previous list.
            if (response.isSuccessful && (status == "success" || status == "true")) {

                // A missing body or data field becomes an empty list, which then sets the message
                // below.
                modelTests.value = body?.data ?: emptyList()

                if (modelTests.value.isEmpty()) {
                    emptyMsg.value =
                        body?.message
                            ?: "কোনো মডেল টেস্ট পাওয়া যায়নি"
                }

            } else {

                // The list is not cleared here, so earlier results stay visible under the new
                // message.
                emptyMsg.value =
                    body?.message
                        ?: "মডেল টেস্ট লোড করতে ব্যর্থ হয়েছে"
            }

        } catch (e: Exception) {

            e.printStackTrace()

            // Network and parsing errors end up here with a fixed message and leave the list
            // unchanged.
            emptyMsg.value = "নেটওয়ার্ক ত্রুটি! অনুগ্রহ করে আবার চেষ্টা করুন।"

        } finally {

            // Runs on every path, so the refresh indicator stops even after an exception.
            isLoading.value = false
            isRefreshing.value = false
        }
    }
}
/**
 * The same onDownloadClick fires from a tap on the card and from the trailing DownloadStatus.
 */
@Composable
fun ModelTestItem(test: ModelTestData, progress: Int, isDownloaded: Boolean, onDownloadClick: () -> Unit) {
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onDownloadClick),
        shape = RoundedCornerShape(16.dp)
    ) {
        ListItem(
            headlineContent = { modelTestHeadline(test) },
            overlineContent = { modelTestOverline(test) },
            supportingContent = { modelTestSupporting(test) },
            leadingContent = { modelTestLeadingContent() },
            trailingContent = {
                DownloadStatus(isDownloaded, progress, onDownloadClick)
            }
        )
    }
}
