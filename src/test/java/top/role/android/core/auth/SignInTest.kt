/*
 * Drives the real sign-in view model, auth repository and session storage against a BackendServer
 * seeded with two users, one of them deleted, and checks what ends up in the stored session. Each
 * test feeds input through SignInViewModel, then pumps the main looper until the view model's
 * state or the stored session changes. The session-check test calls AuthRepository.validateSession
 * directly. Before each call it plants a session, using a made-up token or one issued by the
 * server's store, or it stops the server, so that each SessionValidationResult case is reached.
 * Teardown clears the stored session and stops the server, so the next test starts signed out.
 */
package top.role.android.core.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.network.auth.AuthApi
import top.role.android.core.network.auth.SessionValidationResult
import top.role.android.core.storage.SessionStorage
import top.role.android.feature.account.AccountRepository
import top.role.android.feature.auth.SignInViewModel
import top.role.backend.BackendServer
import top.role.backend.Store

/** Sign-in and the session check through the app's classes against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * The server starts when the test instance is built, so each test gets its own running server.
     * The balance of 42 is what the Convex check reads back, and u_gone is flagged deleted for the
     * account-unavailable case.
     */
    private val server = BackendServer(
        Store.fromJson(
            """
            {"users": [
              {"id": "u_ann", "phone": "13800000001", "name": "Ann", "password": "secret-pass", "balance": 42},
              {"id": "u_gone", "phone": "13800000002", "name": "Gone", "deleted": true}
            ]}
            """,
        ),
    ).start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One SessionStorage is shared by the API, the view model, the Convex client and the
     * assertions. A session saved by sign-in is therefore the one that storedSession reads and
     * that loginFromStoredSession uses.
     */
    private val sessions = SessionStorage(app)
    private val auth = AuthRepository(AuthApi(server.url, sessions))
    private val viewModel = SignInViewModel(auth, sessions)

    @After
    fun tearDown() {
        // The session is cleared before the server stops, so no saved session carries into the
        // next test's signed-out start.
        runBlocking { sessions.clearSession() }
        server.stop()
    }

    /**
     * Polls for up to 10 s. Each round runs the queued main-looper tasks, where the view model's
     * work resumes, then sleeps 10 ms. On timeout the failure message includes the current UI
     * state.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Takes the first value of the session flow; null means nothing is stored.
     */
    private fun storedSession(): AppSession? = runBlocking { sessions.session.first() }

    @Test
    fun phoneCodeSignInStoresTheSessionAndConvexQueriesRunAsThatUser() {
        // lastCode is looked up below by the unspaced number. The spaced input therefore has to
        // reach the server as 13800000001 for the test to find a code.
        viewModel.updatePhone("138 0000 0001")
        viewModel.sendOtp()
        waitFor { viewModel.uiState.value.otpSent }
        // lastCode returns the code the server issued for that phone; the !! fails the test if
        // none was sent.
        viewModel.updateCode(server.lastCode("13800000001")!!)
        viewModel.verifyAndSignIn()
        waitFor { storedSession() != null }
        assertEquals("u_ann", storedSession()!!.userId)

        // A second client on the same storage logs in from the session that sign-in saved. Its
        // account query must then return u_ann's balance of 42.
        val convex = ConvexMobileClient(server.url, sessions)
        runBlocking {
            assertTrue(convex.loginFromStoredSession().isSuccess)
            val home = AccountRepository(convex).observeAccountHome().first().getOrThrow()
            assertEquals(42.0, home.balance, 0.0)
            assertEquals(SessionValidationResult.Valid("u_ann"), auth.validateSession("u_ann"))
        }
    }

    @Test
    fun aWrongCodeIsRefusedAndNothingIsStored() {
        viewModel.updatePhone("13800000001")
        viewModel.sendOtp()
        waitFor { viewModel.uiState.value.otpSent }
        // Changes every digit of the real code, with 9 wrapping to 0 and the others going up by
        // one, so no position matches. For example, 4095 becomes 5106.
        val wrong = server.lastCode("13800000001")!!.map { if (it == '9') '0' else it + 1 }.joinToString("")
        viewModel.updateCode(wrong)
        viewModel.verifyAndSignIn()
        // The outcome is an error message in the UI state, and no session is saved.
        waitFor { viewModel.uiState.value.errorMessage != null }
        assertNull(storedSession())
    }

    @Test
    fun passwordSignInChecksTheStoredPassword() {
        viewModel.updatePhone("13800000001")
        viewModel.updatePassword("not-it")
        // A wrong password must fail without storing anything; the right one then signs in through
        // the same view model.
        viewModel.signInWithPassword()
        waitFor { viewModel.uiState.value.errorMessage != null }
        assertNull(storedSession())

        viewModel.updatePassword("secret-pass")
        viewModel.signInWithPassword()
        waitFor { storedSession() != null }
        assertEquals("u_ann", storedSession()!!.userId)
    }

    @Test
    fun theSessionCheckTellsItsOutcomesApart() = runBlocking {
        // Writes a session for userId straight into storage with the given token, bypassing
        // sign-in.
        fun save(token: String, userId: String) = runBlocking {
            sessions.saveSession(AppSession(token, Long.MAX_VALUE, userId, "13800000001"))
        }
        // With nothing stored, the check answers RequireLogin with the code APP_NOT_AUTHENTICATED.
        assertEquals(
            SessionValidationResult.RequireLogin("u_ann", "APP_NOT_AUTHENTICATED"),
            auth.validateSession("u_ann"),
        )
        // A token the server never issued also ends in RequireLogin.
        save("no-such-token", "u_ann")
        assertTrue(auth.validateSession("u_ann") is SessionValidationResult.RequireLogin)

        // issueSession gives a token the server accepts, so the refusal comes from the user being
        // flagged deleted.
        save(server.store.issueSession("u_gone").token, "u_gone")
        assertEquals(
            SessionValidationResult.AccountUnavailable("u_gone", "ACCOUNT_DELETED"),
            auth.validateSession("u_gone"),
        )
        // u_missing is not in the seed, so a valid token still maps to USER_NOT_FOUND.
        save(server.store.issueSession("u_missing").token, "u_missing")
        assertEquals(
            SessionValidationResult.AccountUnavailable("u_missing", "USER_NOT_FOUND"),
            auth.validateSession("u_missing"),
        )

        save(server.store.issueSession("u_ann").token, "u_ann")
        // With the server stopped the check cannot reach it. The result is NeedVerify, and the
        // stored session is kept rather than cleared.
        server.stop()
        assertTrue(auth.validateSession("u_ann") is SessionValidationResult.NeedVerify)
        assertNotNull(storedSession())
    }
}
