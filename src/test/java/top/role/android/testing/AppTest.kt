package top.role.android.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import top.role.android.MainActivity
import top.role.android.core.auth.AppSession
import top.role.android.core.storage.SessionStorage
import top.role.backend.BackendServer
import top.role.backend.Store

/**
 * Base of the tests that go through the app from MainActivity: starts the backend stand-in with the
 * test's own seed, points the app at it (toprole.backend.url), puts the device online, optionally
 * stores a signed-in session for a seeded user, then launches MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var server: BackendServer
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Starts the stand-in with [seed] (JSON), signs [userId] in when given, and launches the app. */
    protected fun launch(seed: String, userId: String? = null, online: Boolean = true, intent: Intent.() -> Unit = {}) {
        server = BackendServer(Store.fromJson(seed)).start()
        System.setProperty("toprole.backend.url", server.url)
        if (online) {
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
        if (userId != null) {
            val session = server.store.issueSession(userId)
            val phone = server.store.users.get(userId)?.get("phone")?.toString()?.trim('"') ?: "13800000000"
            runBlocking { SessionStorage(app).saveSession(AppSession(session.token, session.expiresAt, userId, phone)) }
        }
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java).apply(intent))
        settle()
    }

    /** Lets background work (room lookup, session check, remote reads) reach the screen. */
    protected fun settle(rounds: Int = 10) {
        repeat(rounds) {
            Thread.sleep(50)
            compose.waitForIdle()
        }
    }

    /** Waits until [text] is on screen (remote replies arrive off the main thread). */
    protected fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
        awaitNodes(hasText(text, substring = substring), useUnmergedTree = true, timeoutMillis = timeoutMillis)
    }

    /**
     * Waits until [matcher] finds at least [count] nodes, then returns them to act on: what a tap, typing or
     * scroll acts on may arrive asynchronously (a remote reply, a list page, a dialog, a sheet).
     */
    protected fun awaitNodes(
        matcher: SemanticsMatcher,
        useUnmergedTree: Boolean = false,
        count: Int = 1,
        timeoutMillis: Long = 10_000,
    ): SemanticsNodeInteractionCollection {
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher, useUnmergedTree).fetchSemanticsNodes().size >= count }
        return compose.onAllNodes(matcher, useUnmergedTree)
    }

    /** The one node that [matcher] finds, once it is there. */
    protected fun awaitNode(matcher: SemanticsMatcher, useUnmergedTree: Boolean = false): SemanticsNodeInteraction {
        awaitNodes(matcher, useUnmergedTree)
        return compose.onNode(matcher, useUnmergedTree)
    }

    protected fun awaitText(text: String, substring: Boolean = false, useUnmergedTree: Boolean = false) =
        awaitNode(hasText(text, substring = substring), useUnmergedTree)

    protected fun awaitDescription(description: String, useUnmergedTree: Boolean = false) =
        awaitNode(hasContentDescription(description), useUnmergedTree)

    /** Waits until [condition] holds, letting the app work meanwhile (for checks off the screen). */
    protected fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            settle(1)
        }
    }

    /** Sends the app to the background and brings it back to the foreground. */
    protected fun backgroundAndForeground() {
        scenario!!.moveToState(Lifecycle.State.CREATED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        settle()
    }

    protected fun onActivity(block: (Activity) -> Unit) {
        scenario!!.onActivity { block(it) }
    }

    @After
    fun closeApp() {
        scenario?.close()
        runBlocking { SessionStorage(app).clearSession() }
        if (::server.isInitialized) server.stop()
        System.clearProperty("toprole.backend.url")
    }
}
