/*
 * Building blocks of the purchased books screen: a title, a back button and the list. MyPdfsList
 * picks one of three states from its inputs: a spinner, a centered message or rows. Rows are drawn
 * with PdfProductRow from the shop file and take no extra slot, so only the cover and title
 * appear. A tap navigates to the details route by the product's bookId.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.model.PdfProduct
import com.renravio.ui.navigation.Screen

@Composable
fun MyPdfsTitle() {
    Text("আমার পিডিএফ")
}

@Composable
fun MyPdfsNavigationIcon(navController: NavController) {
    // Goes back one entry on the navigation back stack.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * The user's books, each opening its details. The empty state scrolls so that pull-to-refresh
 * still works.
 */
@Composable
fun MyPdfsList(myProducts: List<PdfProduct>, navController: NavController, isLoading: MutableState<Boolean>, baseUrl: String) {
    // The spinner needs both loading and an empty list, so a refresh over books already shown
    // keeps them on screen instead of blanking them.
    if (isLoading.value && myProducts.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else if (myProducts.isEmpty()) {
        // Reached when not loading but the list is empty, or loading with items already shown goes
        // to the list branch instead.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text("আপনার কোনো কেনা বই নেই")
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items have no key, so rows are identified by position; baseUrl is handed down so
            // cover paths not starting with "http" get it as a prefix.
            items(myProducts) { p ->
                PdfProductRow(p, baseUrl, { navController.navigate(Screen.PdfDetails.createRoute(p.bookId)) })
            }
        }
    }
}
