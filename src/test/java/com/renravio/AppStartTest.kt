/*
 * Checks the first screen after launch. With no saved session the app shows Welcome. With the
 * session that launch() saves by default, it shows Home with that session's user name and the shop
 * card.
 */
package com.renravio

import org.junit.Test

class AppStartTest : AppTestBase() {
    @Test
    fun startsOnWelcomeWithoutSession() {
        launch(signedIn = false)
        waitFor("RenraVio")
        waitFor("রেজিস্টার")
    }

    @Test
    fun startsOnHomeWithSavedSession() {
        launch()
        waitFor("রহিম উদ্দিন")
        waitFor("বুক শপ")
    }
}
