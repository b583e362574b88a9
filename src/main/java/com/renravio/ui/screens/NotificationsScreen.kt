/*
 * Two screens, a notification list and its detail, that share read state and content through
 * OfflineCacheManager. The list starts from the cached notifications and then fetches from the
 * server, on first composition and on each pull. A successful result replaces the list and is
 * saved back to the cache. The detail finds its notification by id in that cache and marks it
 * read. Going back changes the current back stack entry, which recomputes the read set so the
 * "new" badge goes away. The detail can show a notification only after the list has cached it.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.ui.components.AppBottomNavigation
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(navController: NavController) {
    val context = LocalContext.current
    // Remembered so the screen keeps one manager across recompositions.
    val cache = remember { OfflineCacheManager(context) }
    // The cached list shows at once; the server's replaces it when it arrives.
    var notifications by remember { mutableStateOf(cache.getCachedNotifications()) }
    var isRefreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Read flags are re-read whenever the list or the current entry changes, e.g. back from the detail.
    val readIds = remember(notifications, backStackEntry) {
        // Makes one isNotificationRead lookup per notification each time this block is recomputed.
        notifications.filter { cache.isNotificationRead(it.id) }.map { it.id }.toSet()
    }

    // A local suspend function used both by the first-launch effect and by pull-to-refresh;
    // isRefreshing is true for the whole call and reset in finally whatever happens.
    suspend fun load() {
        isRefreshing = true
        try {
            val response = RetrofitInstance.api.getNotifications()
            val data = response.body()?.data
            // A failed response or a null data field leaves both the shown list and the cache as
            // they were; an exception is printed and does the same.
            if (response.isSuccessful && data != null) {
                notifications = data
                cache.saveNotifications(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isRefreshing = false
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("নোটিফিকেশন") }) },
        bottomBar = { AppBottomNavigation(navController) }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { scope.launch { load() } },
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            if (notifications.isEmpty()) {
                // Scrollable so the pull gesture still works on an empty screen.
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Text("কোনো নোটিফিকেশন নেই")
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Keyed by id, so ids must be unique within the list.
                    items(notifications, key = { it.id }) { item ->
                        ListItem(
                            headlineContent = { Text(item.title ?: "") },
                            overlineContent = { Text(item.createdAt ?: "") },
                            supportingContent = {
                                Text(item.message ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis)
                            },
                            trailingContent = {
                                if (item.id !in readIds) Badge { Text("নতুন") }
                            },
                            modifier = Modifier.clickable {
                                // Only the id is passed; the detail screen looks the rest up in
                                // the cache.
                                navController.navigate(Screen.NotificationDetail.createRoute(item.id))
                            }
                        )
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationDetailScreen(navController: NavController, id: Int) {
    val context = LocalContext.current
    val cache = remember { OfflineCacheManager(context) }
    // Reads only the cache and recomputes only when id changes, so the detail shows what the list
    // last saved.
    val notification = remember(id) { cache.getCachedNotifications().find { it.id == id } }

    // Marks the notification read once per id when the screen appears; the list sees the change
    // through readIds when it becomes current again.
    LaunchedEffect(id) { cache.markNotificationAsRead(id) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("নোটিফিকেশনের বিস্তারিত") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // Null means the id is not in the cached list.
            if (notification == null) {
                Text("নোটিফিকেশন পাওয়া যায়নি")
            } else {
                Text(notification.title ?: "", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    notification.createdAt ?: "",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(16.dp))
                Text(notification.message ?: "")
            }
        }
    }
}
