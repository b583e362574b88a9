/*
 * Shows the PDF products the signed-in user can open, in a list with pull-to-refresh. Two
 * LaunchedEffects drive it. The first loads the product list, showing cached products before the
 * network reply replaces them. The second re-runs access checks whenever the user id or the
 * product list changes. Access results fill a snapshot map keyed by book id, and only products
 * whose entry is true reach the list.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.local.SessionManager
import com.renravio.data.model.PdfProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyPdfsScreen(navController: NavController) {
    val products = remember { mutableStateOf<List<PdfProduct>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isRefreshing = remember { mutableStateOf(false) }
    // Keyed by bookId. A missing key counts as no access, so a product stays hidden until the
    // cache or the server marks it true.
    val accessMap = remember { mutableStateMapOf<Int, Boolean>() }
    
    val context = LocalContext.current
    val sessionManager = remember { SessionManager(context) }
    val cacheManager = remember { OfflineCacheManager(context) }
    // Null until the session flow emits. A null or non-numeric id skips the access checks.
    val userId by sessionManager.userId.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    
    val baseUrl = "https://pdf-library.example/"

    LaunchedEffect(Unit) {
        loadData(
            scope,
            cacheManager,
            isRefreshing,
            products,
            isLoading
        )
    }

    // Keyed on both values, so a login or a refresh that replaces the list re-runs the checks. An
    // empty list does nothing.
    LaunchedEffect(userId, products.value) {
        val uId = userId?.toIntOrNull()
        if (uId != null && products.value.isNotEmpty()) {
            checkAccessForAll(
                scope,
                accessMap,
                cacheManager,
                products.value,
                uId
            )
        }
    }

    // Recomputed on each recomposition. For example, products 1, 2 and 3 with access {1: true, 2:
    // false} show only book 1.
    val myProducts = products.value.filter { accessMap[it.bookId] == true }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { MyPdfsTitle() },
                navigationIcon = { MyPdfsNavigationIcon(navController) }
            )
        },
        content = { padding ->
            PullToRefreshBox(
                isRefreshing = isRefreshing.value,
                onRefresh = {
                    loadData(
                        scope,
                        cacheManager,
                        isRefreshing,
                        products,
                        isLoading
                    )
                },
                modifier = Modifier.fillMaxSize().padding(padding)
            ) {
                MyPdfsList(
                    myProducts,
                    navController,
                    isLoading,
                    baseUrl
                )
            }
        }
    )
}

private fun loadData(
    scope: CoroutineScope, 
    cacheManager: OfflineCacheManager, 
    isRefreshing: MutableState<Boolean>, 
    products: MutableState<List<PdfProduct>>, 
    isLoading: MutableState<Boolean>
) {
    // Not awaited: callers return at once, and all results arrive through the state holders, which
    // trigger recomposition.
    scope.launch {
        isRefreshing.value = true
        // Show cached products first while the network request runs
        if (products.value.isEmpty()) {
            val cached = cacheManager.getPdfProducts()
            if (cached.isNotEmpty()) {
                products.value = cached
                // Clearing the loading flag here lets cached items appear before the request ends.
                // The cache is read only when the list is empty, so a refresh keeps the current
                // items on screen.
                isLoading.value = false
            }
        }
        
        try {
            val response = RetrofitInstance.api.getPdfProducts()
            if (response.isSuccessful) {
                // A successful reply with no body yields an empty list, which overwrites both the
                // shown products and the cache.
                val fetched = response.body()?.data ?: emptyList()
                products.value = fetched
                cacheManager.savePdfProducts(fetched)
            }
        } catch (e: Exception) {
            // A thrown error leaves the current list, cached or fetched earlier, in place.
            e.printStackTrace()
        } finally {
            // Runs after success, failure or a non-successful reply, so the loading state and
            // refresh indicator always stop.
            isLoading.value = false
            isRefreshing.value = false
        }
    }
}

private fun checkAccessForAll(
    scope: CoroutineScope, 
    accessMap: SnapshotStateMap<Int, Boolean>, 
    cacheManager: OfflineCacheManager, 
    productList: List<PdfProduct>, 
    userId: Int
) {
    scope.launch {
        // Products are checked one after another in a single coroutine, so each server request
        // waits for the previous one.
        productList.forEach { product ->
            // Seed from the cached access state before asking the server
            if (!accessMap.containsKey(product.bookId)) {
                // Seeded only for unseen ids, so a re-run keeps the last known results instead of
                // resetting them to the cached value.
                accessMap[product.bookId] = cacheManager.hasAccess(product.bookId)
            }
            try {
                val response = RetrofitInstance.api.checkPdfAccess(userId, product.bookId)
                if (response.isSuccessful) {
                    // A null body or null flag counts as no access and is cached as false.
                    val hasAccess = response.body()?.hasAccess == true
                    accessMap[product.bookId] = hasAccess
                    cacheManager.saveAccess(product.bookId, hasAccess)
                }
            } catch (e: Exception) {
                // After a thrown error the seeded or earlier value stays, and the loop moves on to
                // the next product.
                e.printStackTrace()
            }
        }
    }
}
