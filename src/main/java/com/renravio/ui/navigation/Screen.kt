/*
 * Names each navigation destination as a singleton object carrying its route pattern. Patterns
 * with a braced placeholder, such as chapters/{bookId}, come with a createRoute helper that fills
 * in the argument, so Chapters.createRoute(7) yields chapters/7. The plain route string is the
 * pattern the destination is registered under, while createRoute builds the concrete path to
 * navigate to.
 */
package com.renravio.ui.navigation

import java.net.URLEncoder

/**
 * Being sealed lets a when over Screen cover every destination without an else branch.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Routine : Screen("routine")
    object MyPdfs : Screen("my_pdfs")
    object Notifications : Screen("notifications")
    object Profile : Screen("profile")

    object Welcome : Screen("welcome")
    object Login : Screen("login")
    object Register : Screen("register")

    object PDF : Screen("pdf")
    object Chapters : Screen("chapters/{bookId}") {
        fun createRoute(bookId: Int) = "chapters/$bookId"
    }
    object ModelTest : Screen("model_test")
    object Result : Screen("result")
    object NotificationDetail : Screen("notification_detail/{id}") {
        fun createRoute(id: Int) = "notification_detail/$id"
    }
    object BookShop : Screen("book_shop")
    object ComingSoon : Screen("coming_soon")
    object PdfDetails : Screen("pdf_details/{bookId}") {
        fun createRoute(bookId: Int) = "pdf_details/$bookId"
    }
    object Preview : Screen("preview/{bookId}") {
        fun createRoute(bookId: Int) = "preview/$bookId"
    }
    /**
     * Form encoding turns a slash into %2F and a space into a plus sign.
     */
    object PdfViewer : Screen("pdf_viewer/{url}") {
        // The URL is encoded so it fits into a single route segment
        fun createRoute(url: String) = "pdf_viewer/${URLEncoder.encode(url, "UTF-8")}"
    }
}
