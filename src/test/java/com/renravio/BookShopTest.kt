/*
 * Tests the shop's list, search and category filter against three stubbed endpoints. The search
 * stub chooses its reply by the q parameter, so a stale reply for a partial query can arrive after
 * the reply for the full word. The categories stub chooses by whether category_id is present:
 * without it the stub returns the filter options, and with it the filtered books.
 */
package com.renravio

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class BookShopTest : AppTestBase() {
    /**
     * Builds one product object by string templating. Titles are inserted unescaped, so they must
     * not contain quotes.
     */
    private fun book(id: Int, title: String, price: Int, stock: String = "in_stock") =
        """{"book_id":$id,"title":"$title","sale_price":$price,"stock_status":"$stock"}"""

    private fun list(vararg items: String) = """{"status":"success","data":[${items.joinToString(",")}]}"""

    @Test
    fun shopListsSearchesAndFilters() {
        // The second book is out_of_stock, which should show the out-of-stock label instead of
        // treating the book like the first.
        json("book-home/products.php", list(book(1, "জীববিজ্ঞান", 250), book(2, "ভূগোল", 180, "out_of_stock")))
        // The reply to the first letter comes late, after the reply to the whole word.
        routes["admin/api-home/book-home/search.php"] = { r ->
            if (r.requestUrl!!.queryParameter("q") == "অ")
                MockResponse().setBody(list(book(5, "অঙ্ক", 90))).setBodyDelay(1, TimeUnit.SECONDS)
            else MockResponse().setBody(list(book(3, "অর্থনীতি", 320)))
        }
        // A call without category_id loads the filter sheet's options. A call with it returns the
        // single book for the chosen category.
        routes["admin/api-home/book-home/categories.php"] = { r ->
            MockResponse().setBody(
                if (r.requestUrl!!.queryParameter("category_id") == null)
                    """{"status":"success","data":{"categories":[{"id":9,"category_name":"বাণিজ্য"}],"departments":[{"id":3,"dept_name":"হিসাব বিভাগ"}],"academic_years":[]}}"""
                else list(book(4, "হিসাববিজ্ঞান", 400))
            )
        }
        launch()
        click("বুক শপ")
        waitFor("জীববিজ্ঞান")
        waitFor("৳250")
        waitFor("ভূগোল")
        waitFor("স্টক শেষ")

        // Typing in two steps first sends a search for the single letter, whose reply is held for
        // one second, and then a search for the joined word.
        compose.onNodeWithText("বই খুঁজুন").performTextInput("অ")
        compose.onNodeWithText("বই খুঁজুন").performTextInput("র্থ")
        waitFor("অর্থনীতি")
        waitGone("জীববিজ্ঞান")
        // Sleeping past the one-second delay lets the stale reply arrive. The list must still show
        // the full word's result, never the late one, and the last search sent must carry the full
        // word.
        Thread.sleep(1500)
        waitFor("অর্থনীতি")
        compose.onNodeWithText("অঙ্ক").assertDoesNotExist()
        assertEquals("অর্থ", requestsTo("book-home/search.php").last().requestUrl!!.queryParameter("q"))

        // The category is chosen by name in the sheet. Applying it must send its id, 9 in this
        // stub, as category_id.
        compose.onNodeWithContentDescription("ফিল্টার").performClick()
        waitFor("হিসাব বিভাগ")
        click("বাণিজ্য")
        click("প্রয়োগ করুন")
        waitFor("হিসাববিজ্ঞান")
        val filter = requestsTo("book-home/categories.php").last { it.requestUrl!!.queryParameter("category_id") != null }
        assertEquals("9", filter.requestUrl!!.queryParameter("category_id"))
    }
}
