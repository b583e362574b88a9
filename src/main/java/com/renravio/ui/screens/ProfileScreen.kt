/*
 * The profile screen: it loads the user's profile through loadProfile, handing it the four state
 * holders, on first composition and on each pull. It then shows a spinner, an error, the name and
 * phone, a dark theme switch and a logout button. The theme belongs to the caller: the switch only
 * calls onToggleTheme, so it changes only when the caller passes a new theme. Logout runs
 * logoutToWelcome in the screen's coroutine scope.
 */
package com.renravio.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renravio.data.local.SessionManager
import com.renravio.data.model.ProfileData
import com.renravio.ui.components.AppBottomNavigation
import com.renravio.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * The signed-in user's name and phone, the dark-theme switch and logout. The state is kept as
 * MutableState objects because loadProfile writes to them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(navController: NavController, theme: AppTheme, onToggleTheme: () -> Unit) {
    val context = LocalContext.current
    // Built from applicationContext so the manager holds the application rather than the activity
    // context.
    val sessionManager = remember { SessionManager(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val isRefreshing = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val profileData = remember { mutableStateOf<ProfileData?>(null) }
    // Starts true so the spinner shows from the first frame, before loadProfile has run.
    val isLoading = remember { mutableStateOf(true) }

    // Keyed on Unit, so this runs once when the screen enters composition; later loads come only
    // from the pull.
    LaunchedEffect(Unit) {
        loadProfile(sessionManager, isRefreshing, errorMessage, profileData, isLoading)
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("প্রোফাইল", fontWeight = FontWeight.Bold) }) },
        bottomBar = { AppBottomNavigation(navController) }
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing.value,
            onRefresh = {
                scope.launch { loadProfile(sessionManager, isRefreshing, errorMessage, profileData, isLoading) }
            },
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            // verticalScroll lets the pull gesture reach PullToRefreshBox even when the content is short.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Spinner, error and profile each depend on their own state, so more than one can
                // show at once.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                // A null error draws nothing.
                errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                profileData.value?.let { profile ->
                    Text(profile.name ?: "", style = MaterialTheme.typography.titleLarge)
                    Text(profile.phone ?: "")
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("ডার্ক মোড")
                    // The new checked value passed to onCheckedChange is ignored; the switch stays
                    // on theme == DARK until the caller's theme changes.
                    Switch(checked = theme == AppTheme.DARK, onCheckedChange = { onToggleTheme() })
                }
                Button(
                    onClick = { scope.launch { logoutToWelcome(sessionManager, navController) } },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("লগআউট")
                }
            }
        }
    }
}
