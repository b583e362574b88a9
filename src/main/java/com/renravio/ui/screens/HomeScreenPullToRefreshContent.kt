/*
 * Builds the home screen. HomeScreen keeps the session name and phone, the unread count, the
 * featured exams and a dialog flag as remembered state holders. A suspend load fills the count and
 * the exams once on entry and again on each pull. The same holders go to
 * HomeScreenPullToRefreshContent, which reads them while drawing the header, the featured list and
 * a three-column menu grid. The header's security click writes back into the shared flag, which
 * HomeScreen watches to open the policy dialog.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.data.local.SessionManager
import com.renravio.data.model.ExamSchedule
import com.renravio.ui.components.AppBottomNavigation
import com.renravio.ui.components.FeaturedSection
import com.renravio.ui.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Holds the state holders rather than their values, so one remembered instance still sees every
 * update that load writes. Reading .value inside Content subscribes that composition to the
 * change.
 */
private class HomeScreenPullToRefreshContent(
    private val navController: NavController,
    private val userName: State<String?>,
    private val userPhone: State<String?>,
    private val unreadNotificationCount: MutableIntState,
    private val showSecurityPolicy: MutableState<Boolean>,
    private val featuredExams: MutableState<List<ExamSchedule>>
) {
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null name shows a fixed placeholder label and a null phone shows an empty string.
            // The click lambda is remembered so the header gets the same instance on each
            // recomposition, and it only raises the shared dialog flag.
            HeaderSection(
                userName = userName.value ?: "ইউজার",
                userPhone = userPhone.value ?: "",
                navController = navController,
                notificationCount = unreadNotificationCount.intValue,
                onSecurityClick = remember { { showSecurityPolicy.value = true } }
            )

            // The list starts empty and stays empty until a featured request succeeds, so the
            // section and its spacer are hidden before the first load and after failed ones.
            if (featuredExams.value.isNotEmpty()) {
                FeaturedSection(featuredExams = featuredExams.value)
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Dashboard menu grid
            val homeItems =
                listOf(
                    HomeItem("বুক শপ", Icons.Filled.ShoppingBag, Screen.BookShop.route),
                    HomeItem("পিডিএফ বুক", Icons.Filled.Book, Screen.PDF.route),
                    HomeItem("মডেল টেস্ট", Icons.Filled.Quiz, Screen.ModelTest.route),
                    HomeItem("রেজাল্ট", Icons.AutoMirrored.Filled.Assignment, Screen.Result.route)
                )

            // Remember keys compare by equals, and homeItems is a new list on every pass. Whether
            // the builder is reused therefore depends on how the list's HomeItem elements compare.
            val gridContent =
                remember<LazyGridScope.() -> Unit>(homeItems, navController) {
                    {
                        // Each tile navigates to the route stored in its own HomeItem.
                        items(homeItems) { item ->
                            DashboardGridItem(
                                item = item,
                                onClick = { navController.navigate(item.route) }
                            )
                        }
                    }
                }

            // With four items and three fixed columns, the grid lays out two rows: three tiles,
            // then one.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = gridContent
            )
        }
    }
}

/**
 * The home route: loads the featured exams and the unread count, and reloads both on a pull.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    val context = LocalContext.current
    // Remembered so the flows, and the collections below, stay the same across recompositions.
    val sessionManager = remember { SessionManager(context.applicationContext) }
    // Both flows start at null until they emit, which is when the header fallbacks apply.
    val userName = sessionManager.userName.collectAsState(initial = null)
    val userPhone = sessionManager.userPhone.collectAsState(initial = null)
    // Written only by load; it stays 0 until the first load finishes.
    val unreadNotificationCount = remember { mutableIntStateOf(0) }
    val showSecurityPolicy = remember { mutableStateOf(false) }
    val featuredExams = remember { mutableStateOf<List<ExamSchedule>>(emptyList()) }
    var isRefreshing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Each request has its own try, so one failing does not stop the other.
    suspend fun load() {
        // A non-success response keeps the previous list. A success with a null body or null data
        // clears the list to empty.
        try {
            val res = RetrofitInstance.api.getFeaturedExams()
            if (res.isSuccessful) featuredExams.value = res.body()?.data ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The cache supplies the notifications when the request throws, returns a non-success
        // status or has null data. Its read marks decide the count in every case. For example,
        // with 5 notifications of which 2 ids are marked read, the count becomes 3.
        val cache = OfflineCacheManager(context)
        val notifications = try {
            val res = RetrofitInstance.api.getNotifications()
            val data = res.body()?.data
            if (res.isSuccessful && data != null) data else cache.getCachedNotifications()
        } catch (e: Exception) {
            cache.getCachedNotifications()
        }
        unreadNotificationCount.intValue = notifications.count { !cache.isNotificationRead(it.id) }
    }

    // The Unit key runs load once each time this screen enters composition, not on recompositions.
    LaunchedEffect(Unit) {
        load()
    }

    Scaffold(bottomBar = { AppBottomNavigation(navController) }) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = {
                scope.launch {
                    // The flag is raised before load suspends and lowered only after it returns,
                    // so the indicator shows for the whole reload. load catches its own request
                    // errors, which is what lets the reset line be reached after those errors.
                    isRefreshing = true
                    load()
                    isRefreshing = false
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The object is keyed only on navController, which is enough because it reads live
            // holders rather than copied values.
            val content = remember(navController) {
                HomeScreenPullToRefreshContent(
                    navController = navController,
                    userName = userName,
                    userPhone = userPhone,
                    unreadNotificationCount = unreadNotificationCount,
                    showSecurityPolicy = showSecurityPolicy,
                    featuredExams = featuredExams
                )
            }
            // with brings the object into scope so its BoxScope member extension can be called
            // with the box's receiver.
            with(content) { Content() }
        }
    }

    // The dialog sits outside the Scaffold and shows while the flag is true. Dismissing it and
    // pressing the button both reset the flag to false.
    if (showSecurityPolicy.value) {
        AlertDialog(
            onDismissRequest = { showSecurityPolicy.value = false },
            title = { Text("নিরাপত্তা নীতি") },
            text = { securityPolicyContent() },
            confirmButton = {
                TextButton(onClick = { showSecurityPolicy.value = false }) {
                    Text("বন্ধ করুন")
                }
            }
        )
    }
}
