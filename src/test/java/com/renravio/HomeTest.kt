/*
 * One long test walks Home. It checks the user name, the featured next exam with its countdown,
 * the unread-notification badge and the security policy dialog. It then opens each grid card and
 * returns to Home from it. The reply for each endpoint and one read mark in the offline cache are
 * set up before launch, so Home reads them on its first load.
 */
package com.renravio

import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import com.renravio.data.local.OfflineCacheManager
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.junit.Test

class HomeTest : AppTestBase() {
    @Test
    fun homeShowsUserExamBadgeDialogAndOpensGridItems() {
        // The target is 3 days, 5 hours and 30 minutes ahead, so the countdown begins with "03d
        // 05h". A substring match is used because the rest of the text keeps ticking.
        val target = LocalDateTime.now().plusDays(3).plusHours(5).plusMinutes(30)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        json("exam/next-exam.php", """{"status":true,"message":"ok","total_featured":1,"data":[
            {"id":1,"serial_no":1,"subject_name":"পদার্থবিজ্ঞান","exam_date":"x","formatted_date":"১০ জুন","exam_day":"সোমবার","start_time":null,"end_time":null,"formatted_time":null,"target_datetime":"$target","is_featured":true}]}""")
        json("notification/get_notifications.php", """{"status":true,"message":"ok","data":[
            {"id":1,"title":"a","message":"m","created_at":"2024-01-01 10:00:00"},
            {"id":2,"title":"b","message":"m","created_at":"2024-01-01 10:00:00"},
            {"id":3,"title":"c","message":"m","created_at":"2024-01-01 10:00:00"}]}""")
        // Notification 2 is marked read before launch. That leaves 1 and 3 unread, so the badge
        // should read "2".
        OfflineCacheManager(context).markNotificationAsRead(2)
        launch()

        waitFor("রহিম উদ্দিন")
        waitFor("পদার্থবিজ্ঞান")
        waitFor("03d 05h", substring = true)
        waitFor("2")

        // The icon with this content description opens the dialog. Closing it must remove the
        // dialog's title.
        compose.onNodeWithContentDescription("নিরাপত্তা").performClick()
        waitFor("নিরাপত্তা নীতি")
        click("বন্ধ করুন")
        waitGone("নিরাপত্তা নীতি")

        click("বুক শপ")
        waitFor("বই খুঁজুন")
        compose.onNodeWithContentDescription("Back").performClick()
        waitGone("বই খুঁজুন")

        // The PDF book screen shows the same search field as the shop. Waiting for Home's shop
        // card to disappear confirms that a new screen replaced Home. The system back press must
        // then return to Home.
        click("পিডিএফ বুক")
        waitFor("বই খুঁজুন")
        waitGone("বুক শপ")
        compose.onNodeWithContentDescription("ফিল্টার").assertExists()
        Espresso.pressBack()
        waitFor("বুক শপ")

        // The card text matches the new screen's title. So the test first waits for Home's card to
        // go, and only then looks for the title.
        click("মডেল টেস্ট")
        waitGone("বুক শপ")
        waitFor("মডেল টেস্ট")
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("বুক শপ")

        // The result card sits in the grid's second row, below the screen's fold.
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
            .performScrollToNode(hasText("রেজাল্ট"))
        // The screen opened from the result card is expected to show "রুটিন", and Home's grid must
        // be gone.
        click("রেজাল্ট")
        waitGone("বুক শপ")
        waitFor("রুটিন")
    }
}
