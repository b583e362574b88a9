/*
 * Composable pieces of the model test screen: a title, a back button, the list body and the parts
 * of one row. modelTestContent reads state holders owned by its caller and shows one of three
 * things: a spinner, the empty message or a lazy list. Each row asks PdfDownloader for a local
 * copy stored under book id 0. A tap either opens the viewer route with that file's path or starts
 * a download that navigates once the file arrives. downloadProgress is keyed by test id, and the
 * headline, overline and supporting pieces turn null title, subject and date into empty text.
 */
package com.renravio.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.model.ModelTestData
import com.renravio.ui.components.PdfDownloader
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope

/** Model test PDFs are stored as secure_pdfs/0/<test id>.pdf. */
private const val MODEL_TEST_BOOK_ID = 0

@Composable
fun modelTestTitle() {
    Text("মডেল টেস্ট")
}

@Composable
fun modelTestBackIcon(navController: NavController) {
    // popBackStack returns to the previous entry; the Boolean it returns is not used.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/** The spinner, the empty message or the list; a tap opens the PDF, downloading it first if needed. */
@Composable
fun modelTestContent(
    downloadProgress: Map<Int, Int>,
    context: Context,
    navController: NavController,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    modelTests: MutableState<List<ModelTestData>>,
    emptyMsg: MutableState<String>,
    baseUrl: String
) {
    // Loading is checked first, so while isLoading is true any list already in modelTests is
    // hidden behind the spinner.
    if (isLoading.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else if (modelTests.value.isEmpty()) {
        // Scrollable so the pull gesture still works on an empty screen.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(emptyMsg.value)
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys must be unique in a LazyColumn, so two tests with the same id would make the
            // list throw; with unique keys each row keeps its identity when the list changes
            // order.
            items(modelTests.value, key = { it.id }) { test ->
                val localFile = PdfDownloader.getLocalPdf(context, MODEL_TEST_BOOK_ID, test.id)
                // A test with no progress entry counts as 0, which the tap handler treats as not
                // downloading.
                val progress = downloadProgress[test.id] ?: 0
                ModelTestItem(test, progress, localFile != null) {
                    val pdf = test.pdfFile
                    // A local file always wins. Without one, a download starts only when a path
                    // exists and progress is outside 1..99: 0 or 100 may start one, while 50
                    // ignores the tap so a second download is not started.
                    if (localFile != null) {
                        navController.navigate(Screen.PdfViewer.createRoute(localFile.absolutePath))
                    } else if (!pdf.isNullOrBlank() && progress !in 1..99) {
                        // Exactly one slash between the base and a relative path
                        val url = if (pdf.startsWith("http")) pdf else "${baseUrl.trimEnd('/')}/${pdf.trimStart('/')}"
                        // For a relative path, e.g. base "base/" and pdf "/files/a.pdf", the URL
                        // becomes "base/files/a.pdf"; the callback then opens the viewer with the
                        // saved file.
                        PdfDownloader.startDownload(context, url, MODEL_TEST_BOOK_ID, test.id) { file ->
                            navController.navigate(Screen.PdfViewer.createRoute(file.absolutePath))
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun modelTestHeadline(test: ModelTestData) {
    // A null title is drawn as empty bold text, so the row keeps its layout.
    Text(test.title ?: "", fontWeight = FontWeight.Bold)
}

@Composable
fun modelTestOverline(test: ModelTestData) {
    Text(test.subject ?: "")
}

@Composable
fun modelTestSupporting(test: ModelTestData) {
    Text(test.testDate ?: "")
}

@Composable
fun modelTestLeadingContent() {
    // A 36dp circle with 8dp padding leaves the quiz icon 20dp across.
    Surface(modifier = Modifier.size(36.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
        Icon(
            Icons.Filled.Quiz,
            contentDescription = null,
            modifier = Modifier.padding(8.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
