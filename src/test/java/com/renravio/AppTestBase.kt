package com.renravio

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renravio.data.local.SessionManager
import android.os.Looper
import java.net.InetAddress
import java.time.Duration
import java.net.URI
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/**
 * Starts the real MainActivity against a MockWebServer at the address that Surefire gives
 * renravio.baseUrl. Tests put answers in [routes], keyed by path without the query.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    // Effects run on the main thread as on a device; the test dispatcher would resume them on
    // OkHttp's threads after a request.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    val context: android.content.Context get() = ApplicationProvider.getApplicationContext()
    val server = MockWebServer()
    val routes = mutableMapOf<String, (RecordedRequest) -> MockResponse>()
    val requests = java.util.Collections.synchronizedList(mutableListOf<RecordedRequest>())
    var scenario: ActivityScenario<MainActivity>? = null

    /** The server's address for paths that the app downloads. */
    val baseUrl: String = System.getProperty("renravio.baseUrl")!!

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val path = request.requestUrl!!.encodedPath.removePrefix("/")
                return routes[path]?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        val uri = URI(baseUrl)
        server.start(InetAddress.getByName(uri.host), uri.port)
    }

    @After
    fun stopServer() {
        scenario?.close()
        server.shutdown()
    }

    fun json(path: String, body: String) {
        routes["admin/api-home/$path"] = { MockResponse().setBody(body) }
    }

    fun requestsTo(path: String) = requests.filter { it.requestUrl!!.encodedPath.endsWith(path) }

    fun launch(signedIn: Boolean = true) {
        if (signedIn) SessionManager(context).saveSession("7", "রহিম উদ্দিন", "01700000000")
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitFor(text: String, substring: Boolean = false) {
        try {
            compose.waitUntil(10_000) {
                tick()
                compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            // The screen that was shown instead tells why the text did not come.
            println(compose.onAllNodes(isRoot())[0].printToString())
            throw e
        }
    }

    fun waitGone(text: String) {
        compose.waitUntil(10_000) { tick(); compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    }

    /** Moves the main looper's paused clock on, so that delays in effects come due while waiting. */
    private fun tick() = Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }
}
