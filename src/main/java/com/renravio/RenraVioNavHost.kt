/*
 * Builds the app's single navigation graph, mapping each route string from Screen to one screen
 * composable that shares the same NavController. The caller picks startDestination, and theme and
 * onToggleTheme pass straight through to the profile screen. Routes that carry a book or
 * notification id declare it as an Int argument and read it back from the back-stack entry,
 * falling back to 0 when it is absent. The preview route is served by a private composable that
 * finds a short-PDF address in the offline cache or on the server before handing it to the PDF
 * viewer.
 */
package com.renravio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.renravio.data.api.RetrofitInstance
import com.renravio.data.local.OfflineCacheManager
import com.renravio.ui.navigation.Screen
import com.renravio.ui.screens.BookShopScreen
import com.renravio.ui.screens.ChaptersScreen
import com.renravio.ui.screens.ComingSoonScreen
import com.renravio.ui.screens.HomeScreen
import com.renravio.ui.screens.LoginScreen
import com.renravio.ui.screens.ModelTestScreen
import com.renravio.ui.screens.MyPdfsScreen
import com.renravio.ui.screens.NotificationDetailScreen
import com.renravio.ui.screens.NotificationsScreen
import com.renravio.ui.screens.PdfDetailsScreen
import com.renravio.ui.screens.PdfShopScreen
import com.renravio.ui.screens.PdfViewerScreen
import com.renravio.ui.screens.ProfileScreen
import com.renravio.ui.screens.RegisterScreen
import com.renravio.ui.screens.RoutineScreen
import com.renravio.ui.screens.WelcomeScreen
import com.renravio.ui.theme.AppTheme

@Composable
fun RenraVioNavHost(startDestination: String, theme: AppTheme, onToggleTheme: () -> Unit) {
    // The remembered controller survives recomposition, so a theme toggle that recomposes this
    // host keeps the current back stack.
    val navController = rememberNavController()
    // The details, preview and chapters routes share this list, so all three parse bookId the same
    // way, as an Int.
    val bookIdArg = listOf(navArgument("bookId") { type = NavType.IntType })
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Welcome.route) { WelcomeScreen(navController) }
        composable(Screen.Login.route) { LoginScreen(navController) }
        composable(Screen.Register.route) { RegisterScreen(navController) }
        composable(Screen.Home.route) { HomeScreen(navController) }
        composable(Screen.Routine.route) { RoutineScreen(navController) }
        composable(Screen.MyPdfs.route) { MyPdfsScreen(navController) }
        composable(Screen.Notifications.route) { NotificationsScreen(navController) }
        // The notification id is read as an Int, and a missing argument bundle gives 0.
        composable(
            Screen.NotificationDetail.route,
            arguments = listOf(navArgument("id") { type = NavType.IntType })
        ) { entry ->
            NotificationDetailScreen(navController, entry.arguments?.getInt("id") ?: 0)
        }
        // Profile is the only screen that receives the theme and its toggle.
        composable(Screen.Profile.route) { ProfileScreen(navController, theme, onToggleTheme) }
        composable(Screen.PDF.route) { PdfShopScreen(navController) }
        composable(Screen.PdfDetails.route, arguments = bookIdArg) { entry ->
            PdfDetailsScreen(navController, entry.arguments?.getInt("bookId") ?: 0)
        }
        composable(Screen.Preview.route, arguments = bookIdArg) { entry ->
            PreviewScreen(navController, entry.arguments?.getInt("bookId") ?: 0)
        }
        composable(Screen.Chapters.route, arguments = bookIdArg) { entry ->
            ChaptersScreen(navController, entry.arguments?.getInt("bookId") ?: 0)
        }
        // No argument list is declared here, so url is read as a string from the entry's
        // arguments, and an absent url reaches the viewer as an empty string.
        composable(Screen.PdfViewer.route) { entry ->
            PdfViewerScreen(navController, entry.arguments?.getString("url") ?: "")
        }
        composable(Screen.ModelTest.route) { ModelTestScreen(navController) }
        composable(Screen.BookShop.route) { BookShopScreen(navController) }
        // Result and ComingSoon both show the same placeholder screen.
        composable(Screen.Result.route) { ComingSoonScreen(navController) }
        composable(Screen.ComingSoon.route) { ComingSoonScreen(navController) }
    }
}

/**
 * Opens the book's short PDF in the reader: the copy that PdfDetailsScreen cached, else the
 * server's.
 */
@Composable
private fun PreviewScreen(navController: NavController, bookId: Int) {
    val context = LocalContext.current
    // The cache is read once, on first composition, so the value stays null when no short PDF was
    // cached for this bookId.
    var url by remember { mutableStateOf(OfflineCacheManager(context).getShortPdf(bookId)?.shortPdf) }
    // Keyed on bookId, so a different book reruns the lookup; the network is asked only when the
    // cache gave nothing.
    LaunchedEffect(bookId) {
        if (url == null) {
            // A failed call, a missing body or a missing data object all leave url null.
            url = try {
                RetrofitInstance.api.getShortPdf(bookId).body()?.data?.shortPdf
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
    // Nothing is drawn while url is null, so the screen stays blank during the fetch and after a
    // failure.
    url?.let { PdfViewerScreen(navController, it) }
}
