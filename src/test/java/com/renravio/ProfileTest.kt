/*
 * Checks the profile screen, which loads the user from `get_user_profile.php` and reloads it on a
 * pull-down. A refusal from the server shows its message. Registering a new reply mid-test changes
 * what the next refresh receives. The second test flips the dark-mode switch and logs out, which
 * must clear the stored user id.
 */
package com.renravio

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.renravio.data.local.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProfileTest : AppTestBase() {
    private fun openProfile() {
        launch()
        waitFor("বুক শপ")
        click("প্রোফাইল")
    }

    @Test
    fun showsServerProfileThenRefusal() {
        json("get_user_profile.php", """{"status":true,"message":"ok","data":{"id":7,"name":"করিম হাসান","phone":"01811111111"}}""")
        openProfile()
        waitFor("করিম হাসান")
        waitFor("01811111111")
        // The request carries `user_id` 7, which matches the id in the reply.
        assertEquals("7", requestsTo("get_user_profile.php")[0].requestUrl!!.queryParameter("user_id"))

        json("get_user_profile.php", """{"status":false,"message":"অ্যাকাউন্ট বন্ধ"}""")
        // The swipe triggers a reload, which now gets the refusal registered above.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor("অ্যাকাউন্ট বন্ধ")
    }

    @Test
    fun darkSwitchAndLogout() {
        openProfile()
        waitFor("ডার্ক মোড")
        // `onNode` expects exactly one match, so the screen must have only one toggleable node.
        compose.onNode(isToggleable()).assertIsOff().performClick()
        compose.onNode(isToggleable()).assertIsOn()

        click("লগআউট")
        waitFor("RenraVio")
        waitFor("রেজিস্টার")
        // After logout the session's stored user id reads as null.
        assertNull(runBlocking { SessionManager(context).userId.first() })
    }
}
