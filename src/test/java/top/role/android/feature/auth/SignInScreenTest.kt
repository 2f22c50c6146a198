/*
 * Tests SignInScreen on its own, hosted by a compose rule and wired to a real SignInViewModel,
 * AuthRepository and SessionStorage against a seeded backend. The agreement flag and its callback
 * are state owned by the test, so the test can count how often the screen asks for acceptance.
 * Order matters in two places. The rule chain registers ComponentActivity with the package manager
 * before the compose rule starts it. waitFor pumps the main looper until the condition holds and
 * only then lets Compose settle.
 */
package top.role.android.feature.auth

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.role.android.core.auth.AuthRepository
import top.role.android.core.network.auth.AuthApi
import top.role.android.core.storage.SessionStorage
import top.role.backend.BackendServer
import top.role.backend.Store

/** The sign-in screen on its view model: the agreement comes first, then phone and code. */
@RunWith(RobolectricTestRunner::class)
class SignInScreenTest {
    private val compose = createComposeRule()

    // The rule's host activity is not in the app's manifest; Robolectric is told of it first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Adds an ActivityInfo for ComponentActivity under the app's package, so the compose
        // rule's launch of it resolves.
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(context.packageManager).addOrUpdateActivity(
                ActivityInfo().apply {
                    name = ComponentActivity::class.java.name
                    packageName = context.packageName
                },
            )
        }
    }).around(compose)

    /**
     * Each test instance starts its own server holding only Ann, who has no password.
     */
    private val server = BackendServer(
        Store.fromJson("""{"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}]}"""),
    ).start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val sessions = SessionStorage(app)
    /**
     * The storage passed to the API is the same one the test reads, so a saved sign-in is visible
     * to the assertions below.
     */
    private val viewModel = SignInViewModel(AuthRepository(AuthApi(server.url, sessions)), sessions)

    @After
    fun tearDown() {
        // Clears the session before stopping the server, so the next test starts with nothing
        // stored.
        runBlocking { sessions.clearSession() }
        server.stop()
    }

    // The view model's calls resume on the main looper, which the test thread drives.
    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s, running the main looper's queued tasks and then sleeping 10 ms. A
        // timeout reports the view model's state.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Once the condition holds, lets Compose recompose with the new state, so the next node
        // lookup sees it.
        compose.waitForIdle()
    }

    @Test
    fun theAgreementIsAskedOnceThenTheCodeSignsIn() {
        // Compose state, so the screen recomposes when acceptance flips. acceptCount is a plain
        // counter that the test reads afterwards.
        var accepted by mutableStateOf(false)
        var acceptCount = 0
        compose.setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            SignInScreen(
                uiState = uiState,
                hasAcceptedAgreement = accepted,
                onAgreementAccepted = { accepted = true; acceptCount++ },
                onOpenTermsOfService = {},
                onOpenPrivacyPolicy = {},
                onPhoneChange = viewModel::updatePhone,
                onCodeChange = viewModel::updateCode,
                onPasswordChange = viewModel::updatePassword,
                onSendOtp = viewModel::sendOtp,
                onVerifyAndSignIn = viewModel::verifyAndSignIn,
                onBackToPhone = viewModel::backToPhone,
                onSignInWithPassword = viewModel::signInWithPassword,
                onContinueToDay = {},
            )
        }
        compose.onNodeWithText("手机号").performTextInput("13800000001")
        compose.onNodeWithText("获取验证码").performClick()
        // Requesting a code shows the agreement first; accepting it runs the callback once and
        // lets the request go.
        compose.onNodeWithText("同意并继续").performClick()
        waitFor { viewModel.uiState.value.otpSent }
        // The agreement was accepted exactly once before the code was sent.
        assertEquals(1, acceptCount)

        compose.onNodeWithText("验证码").performTextInput(server.lastCode("13800000001")!!)
        // Matching both the text and a click action picks the submit button.
        compose.onNode(hasText("登录") and hasClickAction()).performClick()
        waitFor { runBlocking { sessions.session.first() } != null }
        assertEquals("u_ann", runBlocking { sessions.session.first() }!!.userId)
        // Acceptance stays recorded through the whole sign-in.
        assertTrue(accepted)
    }
}
