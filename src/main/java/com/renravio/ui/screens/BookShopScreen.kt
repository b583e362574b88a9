/*
 * Shows the hard-copy book shop as a two-column grid of books. The list can be searched by text or
 * narrowed by category, department and academic year in a bottom sheet. All three ways of loading
 * go through one local load function that cancels the previous request, so only the latest reply
 * lands in the shared products state. On first composition it loads every book and fetches the
 * filter lists. Tapping a book opens the details route for its bookId. Errors are printed and
 * leave the current list in place.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.model.BookFilterData
import com.renravio.data.model.BookProduct
import com.renravio.data.model.BookResponse
import com.renravio.ui.components.BookProductCard
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * The base address is handed to every book card.
 */
private const val BASE_URL = "https://bookstore.example/"

/**
 * The hard-copy book shop: a searchable grid of books with a filter sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookShopScreen(navController: NavController) {
    // Replaced only by a successful reply, so a failed request keeps the books already shown.
    var products by remember { mutableStateOf<List<BookProduct>>(emptyList()) }
    // Starts true because the first load begins at once, so the first frame counts as loading
    // rather than as an empty result.
    var isLoading by remember { mutableStateOf(true) }
    var query by remember { mutableStateOf("") }
    var filterData by remember { mutableStateOf<BookFilterData?>(null) }
    var showFilters by remember { mutableStateOf(false) }
    // A null id means no filter for that field. The choices outlive the sheet, so reopening it
    // shows the last selection.
    var selectedCategory by remember { mutableStateOf<Int?>(null) }
    var selectedDepartment by remember { mutableStateOf<Int?>(null) }
    var selectedYear by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()

    // Kept in state so the next load can cancel the job that is still running.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // Runs one book list request; a successful reply replaces the list. It cancels the request
    // before it, so an older search's reply can't replace a newer one's.
    fun load(request: suspend () -> Response<BookResponse<List<BookProduct>>>) {
        loadJob?.cancel()
        loadJob = scope.launch {
            isLoading = true
            try {
                val r = request()
                // An HTTP error leaves the list unchanged, but a successful reply with null data
                // empties it.
                if (r.isSuccessful) products = r.body()?.data ?: emptyList()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Also runs when a newer load cancels this job, because cancellation is thrown as
                // an exception inside the request.
                isLoading = false
            }
        }
    }

    // Runs once when the screen enters composition. The book list loads in its own job, so the
    // filter request below runs at the same time.
    LaunchedEffect(Unit) {
        load { RetrofitInstance.api.getBookProducts() }
        try {
            // If this fails, filterData stays null and the filter sheet can never open.
            val r = RetrofitInstance.api.getBookFilters()
            if (r.isSuccessful) filterData = r.body()?.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("বুক শপ") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    PdfShopFilterAction(showFilters) { showFilters = true }
                }
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Each keystroke starts a request; the cancel in load keeps only the latest one.
            val onQueryChange = { q: String ->
                query = q
                // An empty query loads all books again.
                if (q.isEmpty()) load { RetrofitInstance.api.getBookProducts() }
                else load { RetrofitInstance.api.searchBooks(q) }
            }
            // Gets the loading flag and whether the list is empty, with the grid as its content.
            ShopSearchAndList(query, onQueryChange, isLoading, products.isEmpty()) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Books open the same details route as PDF products, keyed by bookId.
                    items(products) { product ->
                        BookProductCard(product, BASE_URL, onClick = { navController.navigate(Screen.PdfDetails.createRoute(product.bookId)) })
                    }
                }
            }
        }
    }

    // The sheet is shown only after the filter lists have arrived.
    if (showFilters && filterData != null) {
        ModalBottomSheet(onDismissRequest = { showFilters = false }) {
            Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                Text("ফিল্টার করুন", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))

                // The non-null assertion holds because the enclosing if has just checked
                // filterData in the same composition.
                val filters = filterData!!
                // Each list becomes (id, name) pairs, and FilterRow shows a null name as empty
                // text.
                FilterRow("ক্যাটাগরি", filters.categories.map { it.id to it.name }, selectedCategory) { selectedCategory = it }
                Spacer(Modifier.height(12.dp))
                FilterRow("বিভাগ", filters.departments.map { it.id to it.name }, selectedDepartment) { selectedDepartment = it }
                Spacer(Modifier.height(12.dp))
                FilterRow("শিক্ষাবর্ষ", filters.academicYears.map { it.id to it.name }, selectedYear) { selectedYear = it }

                Spacer(Modifier.height(24.dp))
                // The selections are copied into locals before the request runs, so it uses the
                // values chosen at the moment of the tap.
                Button(
                    onClick = {
                        val cat = selectedCategory
                        val dept = selectedDepartment
                        val year = selectedYear
                        load { RetrofitInstance.api.filterBooks(cat, dept, year) }
                        showFilters = false
                    },
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)
                ) { Text("প্রয়োগ করুন") }
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/** A titled row of filter chips; tapping the selected chip clears the selection. */
@Composable
private fun FilterRow(title: String, options: List<Pair<Int, String?>>, selected: Int?, onSelect: (Int?) -> Unit) {
    // The title is a separate line above its scrolling chips.
    Text(title, fontWeight = FontWeight.Bold)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Pairs are destructured into id and name. With selected = 3, tapping chip 3 sends null
        // and tapping chip 5 sends 5.
        items(options) { (id, name) ->
            FilterOptionChip(name ?: "", selected == id) { onSelect(if (selected == id) null else id) }
        }
    }
}
