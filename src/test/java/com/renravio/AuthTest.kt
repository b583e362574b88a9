/*
 * Drives the Login and Register screens through their labelled text fields. The tests check what
 * the screens show and the JSON bodies they post to the mock server. Each test starts signed out
 * from Welcome. Because json() replaces an endpoint's reply, one login test can click the same
 * button for a refused login and then a successful one.
 */
package com.renravio

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.renravio.data.local.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthTest : AppTestBase() {
    /**
     * Finds the text field by its label text and types into it, adding to any text already in the
     * field.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Parses the body of the last request to path as a plain Map, so the assertions compare field
     * names and string values without a model class.
     */
    private fun sentBody(path: String) = Gson().fromJson(requestsTo(path).last().body.readUtf8(), Map::class.java)

    /** Opens a screen from Welcome and waits until Welcome has gone. */
    private fun openFromWelcome(button: String) {
        launch(signedIn = false)
        click(button)
        // Login and Welcome both show a button with the same label. Waiting until Welcome has gone
        // makes the next click reach the Login screen's button.
        waitGone("RenraVio")
    }

    @Test
    fun loginRefusesEmptyAndWrongThenSignsIn() {
        json("login.php", """{"status":false,"message":"ভুল পাসওয়ার্ড"}""")
        openFromWelcome("লগইন")
        type("ফোন নম্বর", "01711111111")
        // Only the phone number is filled, so the screen refuses the login on its own. The empty
        // request list shows that nothing was sent.
        click("লগইন")
        waitFor("সব ঘর পূরণ করুন")
        assertTrue(requestsTo("login.php").isEmpty())

        type("পাসওয়ার্ড", "secret")
        click("লগইন")
        waitFor("ভুল পাসওয়ার্ড")
        // When the server returns a false status, its message is shown. The posted body holds
        // exactly the two typed fields as strings.
        assertEquals(mapOf("phone" to "01711111111", "password" to "secret"), sentBody("login.php"))

        // The route is swapped so that the same click now succeeds. The numeric id 42 must be
        // saved in the session as the string "42".
        json("login.php", """{"status":true,"message":"ok","data":{"id":42,"name":"করিম হাসান","phone":"01711111111"}}""")
        click("লগইন")
        waitFor("করিম হাসান")
        waitFor("বুক শপ")
        assertEquals("42", runBlocking { SessionManager(context).userId.first() })
    }

    @Test
    fun registrationOpensLogin() {
        json("register.php", """{"status":true,"message":"ok"}""")
        openFromWelcome("রেজিস্টার")
        type("নাম", "করিম হাসান")
        type("ফোন নম্বর", "01711111111")
        type("পাসওয়ার্ড", "secret")
        // A successful registration shows its message and then leads to the Login screen, which
        // the Login label confirms.
        click("রেজিস্টার")
        waitFor("অ্যাকাউন্ট তৈরি হয়েছে, এখন লগইন করুন")
        waitFor("লগইন")
        assertEquals(
            mapOf("name" to "করিম হাসান", "phone" to "01711111111", "password" to "secret"),
            sentBody("register.php")
        )
    }
}
