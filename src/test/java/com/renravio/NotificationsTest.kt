/*
 * Checks the unread mark on notification items. Both stubbed items start marked. Opening one shows
 * its detail screen, and after going back only the opened item has lost its mark.
 */
package com.renravio

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class NotificationsTest : AppTestBase() {
    /** True while the list item with [title] carries the unread mark. */
    private fun marked(title: String) =
        compose.onAllNodes(hasText(title) and hasText("নতুন")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun readingANotificationClearsItsMark() {
        json("notification/get_notifications.php", """{"status":true,"message":"ok","data":[
            {"id":1,"title":"পরীক্ষার সময়সূচি","message":"রবিবার সকাল ১০টায় পরীক্ষা","created_at":"2025-01-05 09:00"},
            {"id":2,"title":"গণিত বই","message":"গণিত বই এসেছে","created_at":"2025-01-04 09:00"}]}""")
        launch()
        click("নোটিফিকেশন")
        waitFor("পরীক্ষার সময়সূচি")
        // The marks may appear only after the list has loaded, so the test polls for them.
        compose.waitUntil(10_000) { marked("পরীক্ষার সময়সূচি") && marked("গণিত বই") }

        click("পরীক্ষার সময়সূচি")
        waitFor("নোটিফিকেশনের বিস্তারিত")
        // The detail screen replaces the list, so the other item's title disappears.
        waitGone("গণিত বই")
        waitFor("রবিবার সকাল ১০টায় পরীক্ষা")

        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("গণিত বই")
        // The opened item's mark must clear, while the other item keeps its mark.
        compose.waitUntil(10_000) { !marked("পরীক্ষার সময়সূচি") }
        compose.waitUntil(10_000) { marked("গণিত বই") }
    }
}
