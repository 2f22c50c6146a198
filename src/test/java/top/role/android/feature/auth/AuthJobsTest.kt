/*
 * Exercises sign-in, sign-out and the dropping of a refused session through the full app UI,
 * against a seeded user who has a password. Outcomes are read from a SessionStorage built fresh
 * from the app context on each call, so they show what the app persisted, not what the screen
 * shows. Sign-in starts at the discover tab's gate. A successful sign-in ends on the Day home
 * (近期笔记), and a lost session ends back at the gate.
 */
package top.role.android.feature.auth

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import top.role.android.core.storage.SessionStorage
import top.role.android.testing.AppTest

/** Sign-in, the session check and sign-out, the terms and privacy pages. */
class AuthJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann", "password": "secret-pass"}]}
    """

    /**
     * Null when no session is stored.
     */
    private fun storedUserId(): String? = runBlocking { SessionStorage(app).session.first() }?.userId

    /** Signed out, the discover tab's gate leads to the sign-in screen. */
    private fun openSignInFromTheGate() {
        awaitText("发现", useUnmergedTree = true).performClick()
        waitForText("登录后继续")
        // Requiring a click action singles out the gate's 登录 button from other text with the same
        // words.
        awaitNode(hasText("登录") and hasClickAction()).performClick()
        waitForText("获取验证码")
    }

    @Test
    fun phoneCodeSignInFromTheGate() {
        launch(seed)
        openSignInFromTheGate()
        awaitText("手机号").performTextInput("13800000001")
        awaitText("获取验证码").performClick()
        // Asking for a code first brings up the agreement, and the code is sent only after
        // accepting it.
        awaitText("同意并继续").performClick()
        waitForText("验证码已发送至", substring = true)
        awaitText("验证码").performTextInput(server.lastCode("13800000001")!!)
        // Same 登录 text as the gate; the click action picks this screen's submit button.
        awaitNode(hasText("登录") and hasClickAction()).performClick()
        waitFor { storedUserId() == "u_ann" }
        waitForText("近期笔记")
    }

    @Test
    fun passwordSignIn() {
        launch(seed)
        openSignInFromTheGate()
        awaitText("使用密码登录").performClick()
        awaitText("手机号").performTextInput("13800000001")
        awaitText("密码").performTextInput("secret-pass")
        awaitNode(hasText("登录") and hasClickAction()).performClick()
        // The agreement is asked once per install (DataStore keeps it across this class's tests).
        if (compose.onAllNodesWithText("同意并继续").fetchSemanticsNodes().isNotEmpty()) {
            awaitText("同意并继续").performClick()
        }
        waitFor { storedUserId() == "u_ann" }
        waitForText("近期笔记")
    }

    @Test
    fun signOutFromTheAccountReturnsToTheGuestRoom() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        awaitDescription("账号安全").performClick()
        awaitText("退出登录").performClick()
        // Sign-out clears the stored session, and the discover tab then shows its gate again.
        waitFor { storedUserId() == null }
        awaitText("发现", useUnmergedTree = true).performClick()
        waitForText("登录后继续")
    }

    @Test
    fun aSessionRefusedOnReturningToTheForegroundIsDropped() {
        launch(seed, userId = "u_ann")
        // Revokes every server session of u_ann, so the token the app stored is now refused.
        server.store.sessions().filter { it.userId == "u_ann" }.forEach { server.store.revokeSession(it.token) }
        backgroundAndForeground()
        // RequireLogin logs Convex out, which clears the stored session: the app is back in the guest room.
        waitFor { storedUserId() == null }
        awaitText("发现", useUnmergedTree = true).performClick()
        waitForText("登录后继续")
    }

    @Test
    fun theTermsOpenInTheInAppBrowser() {
        launch(seed)
        openSignInFromTheGate()
        awaitText("手机号").performTextInput("13800000001")
        awaitText("获取验证码").performClick()
        // The terms link sits on the agreement prompt that the code request opened.
        awaitText("用户协议").performClick()
        waitForText("用户协议")
        var url: String? = null
        // Robolectric's WebView shadow records the last URL loaded. The WebView is located by
        // walking the activity's view tree.
        onActivity { url = shadowOf(findWebView(it.window.decorView)!!).lastLoadedUrl }
        assertEquals("https://app.example/home/term", url)
        // Reading the terms signs nobody in.
        assertNull(storedUserId())
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree has none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
