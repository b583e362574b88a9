/*
 * Drives the PDF shop against a mock server and checks what the screens show and which requests
 * they send. The helpers build JSON replies, and `shop` registers the product list, the details
 * and an access check. Because the access reply depends on `book_id`, each test chooses which
 * books are owned. Every test registers its replies first, then launches the app, moves by visible
 * labels and asserts on screen text, started intents or the recorded requests.
 */
package com.renravio

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows

class PdfShopTest : AppTestBase() {
    /**
     * Each product has sale price 200, which appears as "৳200" in the list and in the buy button's
     * label.
     */
    private fun product(id: Int, title: String) =
        """{"book_id":$id,"title":"$title","regular_price":300,"sale_price":200}"""

    /**
     * Wraps the items in a success envelope; with no items the data array is empty.
     */
    private fun list(vararg items: String) = """{"status":"success","data":[${items.joinToString(",")}]}"""

    /** Answers the shop's requests; access is granted to the ids in [owned]. */
    private fun shop(vararg owned: Int) {
        json("pdf-home/products.php", list(product(1, "পদার্থবিজ্ঞান প্রথম পত্র"), product(2, "রসায়ন দ্বিতীয় পত্র")))
        json("pdf-home/pdf-details.php", """{"status":"success","data":{"book_id":1,"title":"পদার্থবিজ্ঞান প্রথম পত্র","sale_price":200}}""")
        // The reply depends on the request. With `shop(1)`, book 1 gets `has_access:true` and book
        // 2 gets false. A missing or non-numeric `book_id` throws here.
        routes["admin/api-home/pdf-home/grant_pdf_access.php"] = { r ->
            val id = r.requestUrl!!.queryParameter("book_id")!!.toInt()
            MockResponse().setBody("""{"has_access":${id in owned}}""")
        }
    }

    /** Clicks a button of the details screen, which may lie below the small test screen. */
    private fun tap(text: String) {
        // Waits before scrolling, because a node that is not yet composed cannot be scrolled to.
        waitFor(text)
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun openShop() {
        launch()
        click("পিডিএফ বুক")
        waitFor("পদার্থবিজ্ঞান প্রথম পত্র")
    }

    @Test
    fun shopListsSearchesAndFilters() {
        // No ids are passed, so no book is owned.
        shop()
        // The reply to the first letter comes late, after the reply to the whole word.
        routes["admin/api-home/pdf-home/search.php"] = { r ->
            if (r.requestUrl!!.queryParameter("q") == "গ")
                MockResponse().setBody(list(product(6, "গল্পগুচ্ছ"))).setBodyDelay(1, TimeUnit.SECONDS)
            else MockResponse().setBody(list(product(3, "উচ্চতর গণিত")))
        }
        // One endpoint serves two purposes. Without `category_id` it returns the filter options,
        // here only category 5. With `category_id` it returns the filtered list.
        routes["admin/api-home/pdf-home/categories.php"] = { r ->
            MockResponse().setBody(
                if (r.requestUrl!!.queryParameter("category_id") == null)
                    """{"status":"success","data":{"categories":[{"id":5,"category_name":"মানবিক"}],"departments":[],"academic_years":[]}}"""
                else list(product(4, "ইতিহাস পরিচিতি"))
            )
        }
        openShop()
        waitFor("রসায়ন দ্বিতীয় পত্র")
        waitFor("৳200")

        // Typing in two steps first sends a search for the single letter, then one for the whole
        // word. The single-letter reply is delayed by one second, so it arrives last.
        compose.onNodeWithText("বই খুঁজুন").performTextInput("গ")
        compose.onNodeWithText("বই খুঁজুন").performTextInput("ণিত")
        waitFor("উচ্চতর গণিত")
        waitGone("রসায়ন দ্বিতীয় পত্র")
        // Waits past the one-second delay so the stale reply has arrived before the checks that
        // follow.
        Thread.sleep(1500)
        waitFor("উচ্চতর গণিত")
        // The late reply for the first letter must not replace the result for the whole word.
        compose.onNodeWithText("গল্পগুচ্ছ").assertDoesNotExist()
        assertEquals("গণিত", requestsTo("pdf-home/search.php").last().requestUrl!!.queryParameter("q"))

        compose.onNodeWithContentDescription("ফিল্টার").performClick()
        click("মানবিক")
        click("প্রয়োগ করুন")
        waitFor("ইতিহাস পরিচিতি")
        // The request that loaded the filter options has no `category_id`, so this picks out the
        // filtered request.
        val filter = requestsTo("pdf-home/categories.php").last { it.requestUrl!!.queryParameter("category_id") != null }
        assertEquals("5", filter.requestUrl!!.queryParameter("category_id"))
    }

    @Test
    fun bookWithoutAccessOffersBuyDialogWithWhatsApp() {
        shop()
        openShop()
        click("পদার্থবিজ্ঞান প্রথম পত্র")
        tap("৳200 কিনুন")
        click("কনফার্ম করতে হোয়াটসঅ্যাপ করুন")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Robolectric records started activities instead of running them. The value is null if
        // nothing was started, which the next assertion catches.
        val intent = Shadows.shadowOf(app).nextStartedActivity
        assertNotNull(intent)
        assertEquals(Intent.ACTION_VIEW, intent.action)
    }

    @Test
    fun bookWithAccessOpensChapters() {
        // Book 1 is owned, so the details screen offers to read it instead of to buy it.
        shop(1)
        json("pdf-home/get_chapters.php", """{"status":"success","table_of_contents":[
            {"id":11,"chapter_name":"ভৌত রাশি ও পরিমাপ","has_file":true,"download_url":"c/11.pdf","sub_chapters":[]}]}""")
        openShop()
        click("পদার্থবিজ্ঞান প্রথম পত্র")
        tap("পড়ুন")
        waitFor("ভৌত রাশি ও পরিমাপ")
    }

    @Test
    fun myPdfsListsOnlyBooksWithAccess() {
        // Only book 2 is owned, so the list must show it and must not show book 1.
        shop(2)
        launch()
        click("আমার পিডিএফ")
        waitFor("রসায়ন দ্বিতীয় পত্র")
        waitGone("পদার্থবিজ্ঞান প্রথম পত্র")
    }
}
