package com.renravio

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/**
 * The start: Robolectric is the host that launches the real MainActivity, against the server at
 * renravio.baseUrl, and this prints the texts that its first screen shows. Its name keeps Surefire
 * from running it with the tests; the README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    @Test
    fun launch() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
            compose.waitUntil(10_000) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                compose.onAllNodes(texts).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onAllNodes(texts).fetchSemanticsNodes().forEach { node ->
                println(node.config[SemanticsProperties.Text].joinToString(" "))
            }
        }
    }
}
