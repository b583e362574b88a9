/*
 * Shows a searchable, filterable list of PDF products with pull-to-refresh and a bottom sheet of
 * filters. All screen state lives in remembered Compose state inside PdfShopScreen. The top-level
 * helpers receive that state as setter lambdas and run their network calls in the screen's
 * coroutine scope. loadProducts shows cached products before fetching, searchProducts and
 * applyFilters replace the list with server results, and checkAccessForAll fills myPdfIds. When
 * the user id or the product list changes, the access check runs again for books it has not seen
 * yet.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.local.SessionManager
import com.renravio.data.model.FilterData
import com.renravio.data.model.PdfProduct
import com.renravio.ui.components.AppBottomNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Passed to PdfProductList as baseUrl; nothing else here reads it.
 */
private const val BASE_URL = "https://pdfstore.example/"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfShopScreen(navController: NavController) {
    var query by remember { mutableStateOf("") }
    // Each load, search or filter result replaces this list wholesale, and every change to it
    // restarts the access-check effect below.
    var products by remember { mutableStateOf<List<PdfProduct>>(emptyList()) }
    var filterData by remember { mutableStateOf<FilterData?>(null) }
    
    // Starts true so the first frame shows loading until loadProducts clears it, either on a cache
    // hit or in its finally block.
    var isLoading by remember { mutableStateOf(true) }
    // Drives the PullToRefreshBox indicator; only loadProducts sets it.
    var isRefreshing by remember { mutableStateOf(false) }
    var showFilters by remember { mutableStateOf(false) }
    
    val context = LocalContext.current
    val sessionManager = remember { SessionManager(context) }
    val cacheManager = remember { OfflineCacheManager(context) }
    // The id is collected as text starting at null, so the access check waits until the session
    // supplies an id that parses as an Int.
    val userId by sessionManager.userId.collectAsState(initial = null)
    // Maps book id to an access flag. Entries with false also count as checked, so
    // checkAccessForAll skips any book already present.
    val myPdfIds = remember { mutableStateMapOf<Int, Boolean>() }
    
    // Null means the filter is not set. The selections stay as they are after the sheet closes, so
    // reopening the sheet shows them again.
    var selectedCategory by remember { mutableStateOf<Int?>(null) }
    var selectedDepartment by remember { mutableStateOf<Int?>(null) }
    var selectedYear by remember { mutableStateOf<Int?>(null) }
    
    val scope = rememberCoroutineScope()

    // Keyed on both values, so a login after the list loads, or a new list, cancels the previous
    // run and starts another one.
    LaunchedEffect(userId, products) {
        val currentUserId = userId?.toIntOrNull()
        if (currentUserId != null && products.isNotEmpty()) {
            checkAccessForAll(scope, myPdfIds, cacheManager, products, currentUserId)
        }
    }

    // Passes products as it is at call time, so loadProducts reads the offline cache only while
    // the list is still empty.
    fun load() {
        loadProducts(scope, cacheManager, { isRefreshing = it }, products, { products = it }, { isLoading = it })
    }

    // load() launches its own coroutine and returns at once, so the filter request starts without
    // waiting for the product list. If the filter call fails or is unsuccessful, filterData stays
    // null and the filter sheet never opens.
    LaunchedEffect(Unit) {
        load()
        try {
            val response = RetrofitInstance.api.getPdfFilters()
            if (response.isSuccessful) {
                filterData = response.body()?.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    PdfShopFilterAction(showFilters) { showFilters = true }
                }
            )
        },
        bottomBar = {
            AppBottomNavigation(navController = navController)
        }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { load() },
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            PdfProductList(
                scope = scope,
                cacheManager = cacheManager,
                navController = navController,
                query = query,
                onQueryChange = { newQuery ->
                    query = newQuery
                    searchProducts(scope, cacheManager, { isRefreshing = it }, products, { products = it }, { isLoading = it }, newQuery)
                },
                isRefreshing = isRefreshing,
                products = products,
                isLoading = isLoading,
                myPdfIds = myPdfIds,
                baseUrl = BASE_URL
            )
        }
    }
    
    // The sheet appears only when it has been requested and the filter data has arrived; tapping
    // the action earlier sets showFilters but shows nothing.
    if (showFilters && filterData != null) {
        ModalBottomSheet(onDismissRequest = { showFilters = false }) {
            Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                Text("ফিল্টার করুন", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                
                Text("ক্যাটাগরি", fontWeight = FontWeight.Bold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping an item only stores its id; nothing is fetched until the button
                    // below is pressed.
                    items(filterData!!.categories) { cat ->
                        CategoryItem(cat, selectedCategory) { id ->
                            selectedCategory = id
                        }
                    }
                }
                
                Spacer(Modifier.height(12.dp))
                Text("বিভাগ", fontWeight = FontWeight.Bold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(filterData!!.departments) { dept ->
                        DepartmentItem(dept, selectedDepartment) { id ->
                            selectedDepartment = id
                        }
                    }
                }
                
                Spacer(Modifier.height(12.dp))
                Text("শিক্ষাবর্ষ", fontWeight = FontWeight.Bold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(filterData!!.academicYears) { year ->
                        YearItem(year, selectedYear) { id ->
                            selectedYear = id
                        }
                    }
                }
                
                Spacer(Modifier.height(24.dp))
                // Sends the three selections, each possibly null, and closes the sheet at once
                // without waiting for the request to finish.
                Button(
                    onClick = {
                        applyFilters(scope, { isLoading = it }, selectedCategory, selectedDepartment, selectedYear, { products = it })
                        showFilters = false
                    },
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)
                ) { Text("প্রয়োগ করুন") }
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Walks the list in order in one coroutine and awaits one checkPdfAccess call per book not yet in
 * myPdfIds. A cached grant marks the book true at once. A successful reply then overwrites both
 * the map entry and the cache, so a server false replaces a cached true. If the request throws,
 * the book keeps only what the cache gave it, or stays absent so a later run tries it again.
 */
private fun checkAccessForAll(
    scope: CoroutineScope,
    myPdfIds: SnapshotStateMap<Int, Boolean>,
    cacheManager: OfflineCacheManager,
    pList: List<PdfProduct>,
    userId: Int
) {
    scope.launch {
        pList.forEach { p ->
            if (!myPdfIds.containsKey(p.bookId)) {
                // First check local cache
                if (cacheManager.hasAccess(p.bookId)) {
                    myPdfIds[p.bookId] = true
                }
                
                try {
                    // Then sync with server
                    val r = RetrofitInstance.api.checkPdfAccess(userId, p.bookId)
                    if (r.isSuccessful) {
                        // A missing body or a null flag counts as no access.
                        val access = r.body()?.hasAccess == true
                        myPdfIds[p.bookId] = access
                        // Update cache
                        cacheManager.saveAccess(p.bookId, access)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * Example: with an empty list and 3 cached products, the 3 appear and loading clears before the
 * request. A successful reply of 5 then replaces them and is saved to the cache. With a non-empty
 * list the cache is skipped, and the current list stays until a reply arrives.
 */
private fun loadProducts(
    scope: CoroutineScope, 
    cacheManager: OfflineCacheManager,
    onRefreshingChange: (Boolean) -> Unit, 
    currentProducts: List<PdfProduct>, 
    onProductsChange: (List<PdfProduct>) -> Unit, 
    onLoadingChange: (Boolean) -> Unit
) {
    scope.launch {
        onRefreshingChange(true)
        // 1. Try local cache first
        if (currentProducts.isEmpty()) {
            val cached = cacheManager.getPdfProducts()
            if (cached.isNotEmpty()) {
                onProductsChange(cached)
                onLoadingChange(false)
            }
        }
        try {
            // 2. Fetch new data from server
            val r = RetrofitInstance.api.getPdfProducts()
            if (r.isSuccessful) {
                // A successful reply with no body becomes an empty list, which also overwrites the
                // cache.
                val data = r.body()?.data ?: emptyList()
                onProductsChange(data)
                cacheManager.savePdfProducts(data)
            }
        } catch (e: Exception) { 
            e.printStackTrace() 
        } finally {
            // Runs after success, an error status or an exception, so neither indicator stays on.
            onLoadingChange(false)
            onRefreshingChange(false)
        }
    }
}

// The search in flight. A newer query cancels it, so an older reply can't replace newer results.
private var searchJob: Job? = null

/**
 * Cancels the previous search first, then either reloads the full list or starts a new search
 * stored in searchJob. Example: typing "ab" after "a" cancels the "a" request before the "ab"
 * request begins.
 */
private fun searchProducts(
    scope: CoroutineScope, 
    cacheManager: OfflineCacheManager,
    onRefreshingChange: (Boolean) -> Unit, 
    currentProducts: List<PdfProduct>, 
    onProductsChange: (List<PdfProduct>) -> Unit, 
    onLoadingChange: (Boolean) -> Unit, 
    query: String
) {
    searchJob?.cancel()
    // Clearing the query reloads the unfiltered list instead of searching. This load is not stored
    // in searchJob, so a later search does not cancel it.
    if (query.isEmpty()) { loadProducts(scope, cacheManager, onRefreshingChange, currentProducts, onProductsChange, onLoadingChange); return }
    searchJob = scope.launch {
        onLoadingChange(true)
        try {
            val r = RetrofitInstance.api.searchPdfs(query)
            if (r.isSuccessful) onProductsChange(r.body()?.data ?: emptyList())
        } catch (e: Exception) { e.printStackTrace() } finally { onLoadingChange(false) }
    }
}

/**
 * Works like a search against filterPdfs: it shows loading and, on success, replaces the list,
 * using an empty list when the body is null. It does not touch searchJob or the query text.
 */
private fun applyFilters(
    scope: CoroutineScope, 
    onLoadingChange: (Boolean) -> Unit, 
    cat: Int?, 
    dept: Int?, 
    year: Int?, 
    onProductsChange: (List<PdfProduct>) -> Unit
) {
    scope.launch {
        onLoadingChange(true)
        try {
            val r = RetrofitInstance.api.filterPdfs(cat, dept, year)
            if (r.isSuccessful) onProductsChange(r.body()?.data ?: emptyList())
        } catch (e: Exception) { e.printStackTrace() } finally { onLoadingChange(false) }
    }
}
