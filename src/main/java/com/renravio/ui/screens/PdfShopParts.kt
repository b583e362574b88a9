/*
 * Shared pieces of the PDF shop: the filter action, the searchable product list, a product row
 * that MyPdfsList also uses, and the filter chips. Products flow through three steps.
 * PdfProductList wraps its LazyColumn in ShopSearchAndList, which chooses between a spinner, an
 * empty message and the list lambda. Each item is a PdfProductRow whose extra slot holds the
 * prices and an ownership label looked up in myPdfIds. CategoryItem, DepartmentItem and YearItem
 * all draw through FilterOptionChip and report the new selection to the caller, which holds it,
 * and tapping the selected chip reports null.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.model.AcademicYear
import com.renravio.data.model.Category
import com.renravio.data.model.Department
import com.renravio.data.model.PdfProduct
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope

/**
 * The filter button of the shop's top bar; showFilters is not read.
 */
@Composable
fun PdfShopFilterAction(showFilters: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.FilterList, contentDescription = "ফিল্টার")
    }
}

/**
 * The search field and the product rows. scope, cacheManager and isRefreshing are passed by the
 * call site but not used here.
 */
@Composable
fun PdfProductList(
    scope: CoroutineScope,
    cacheManager: OfflineCacheManager,
    navController: NavController,
    query: String,
    onQueryChange: (String) -> Unit,
    isRefreshing: Boolean,
    products: List<PdfProduct>,
    isLoading: Boolean,
    myPdfIds: Map<Int, Boolean>,
    baseUrl: String
) {
    // products.isEmpty() is passed as isEmpty, so the list lambda runs only when there is at least
    // one product.
    ShopSearchAndList(query, onQueryChange, isLoading, products.isEmpty()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items have no key, so rows follow their position when the product list changes.
            items(products) { p ->
                PdfProductRow(p, baseUrl, { navController.navigate(Screen.PdfDetails.createRoute(p.bookId)) }) {
                    // A null price counts as 0.0, so a product with no sale price shows a price of
                    // 0.
                    val sale = p.salePrice ?: 0.0
                    val regular = p.regularPrice ?: 0.0
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // toInt truncates, so 149.99 shows as 149.
                        Text("৳${sale.toInt()}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.secondary)
                        // The regular price shows only when it is higher than the sale price.
                        if (regular > sale) {
                            // For example, regular 200 and sale 150 show both with 200 struck
                            // through, while equal prices show only the sale price.
                            Spacer(Modifier.width(8.dp))
                            Text("৳${regular.toInt()}", style = MaterialTheme.typography.labelSmall.copy(textDecoration = TextDecoration.LineThrough), color = MaterialTheme.colorScheme.outline)
                        }
                    }
                    // Only an explicit true marks the book as owned; a missing id or false shows
                    // nothing.
                    if (myPdfIds[p.bookId] == true) {
                        Text("আপনার বই", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

/**
 * The search field of both shops above their list, a spinner while the first list loads, and a
 * word when there is nothing to show.
 */
@Composable
internal fun ShopSearchAndList(
    query: String,
    onQueryChange: (String) -> Unit,
    isLoading: Boolean,
    isEmpty: Boolean,
    list: @Composable () -> Unit
) {
    // The search field stays above every state, so the query can still be changed while the list
    // is empty or loading.
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            label = { Text("বই খুঁজুন") },
            singleLine = true,
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        )
        // The spinner needs both flags, so reloading over a shown list keeps the list visible.
        if (isLoading && isEmpty) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else if (isEmpty) {
            // Shown whenever the list is empty and not loading.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("কোনো বই পাওয়া যায়নি") }
        } else {
            list()
        }
    }
}

/**
 * One clickable product row, the cover and the title, with an optional part under the title.
 * A cover path starting with "http" is used as is, anything else is appended to baseUrl.
 */
@Composable
internal fun PdfProductRow(
    product: PdfProduct,
    baseUrl: String,
    onClick: () -> Unit,
    extra: @Composable () -> Unit = {}
) {
    val path = product.coverImage ?: ""
    // Plain concatenation with no slash handling: "base/" + "img/a.jpg" gives "base/img/a.jpg",
    // and a null cover gives baseUrl alone.
    val coverUrl = if (path.startsWith("http")) path else baseUrl + path
    // The whole card is the tap target.
    Card(modifier = Modifier.fillMaxWidth().clickable { onClick() }) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = coverUrl,
                contentDescription = product.title,
                modifier = Modifier.size(width = 60.dp, height = 84.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(12.dp))
            Column {
                // Long titles stop at two lines and end with an ellipsis.
                Text(product.title ?: "শিরোনাম নেই", fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                extra()
            }
        }
    }
}

/**
 * The chip of one filter option; the shop and book shop sheets both use it.
 */
@Composable
internal fun FilterOptionChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/**
 * Selects this category, or clears the selection when it is already selected.
 */
@Composable
fun CategoryItem(category: Category, selectedId: Int?, onSelect: (Int?) -> Unit) {
    FilterOptionChip(category.name ?: "", selectedId == category.id) {
        // With selectedId 3, tapping category 3 reports null and tapping category 5 reports 5.
        onSelect(if (selectedId == category.id) null else category.id)
    }
}

/**
 * Toggles a department the same way CategoryItem toggles a category: tapping the selected one
 * reports null.
 */
@Composable
fun DepartmentItem(department: Department, selectedId: Int?, onSelect: (Int?) -> Unit) {
    FilterOptionChip(department.name ?: "", selectedId == department.id) {
        onSelect(if (selectedId == department.id) null else department.id)
    }
}

/**
 * Toggles an academic year by its id, with null reported when the selected year is tapped again.
 */
@Composable
fun YearItem(year: AcademicYear, selectedId: Int?, onSelect: (Int?) -> Unit) {
    FilterOptionChip(year.name ?: "", selectedId == year.id) {
        onSelect(if (selectedId == year.id) null else year.id)
    }
}
