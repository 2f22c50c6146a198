/*
 * Adapts the locally stored session to Convex authentication: both login paths reject a missing or
 * expired session and hand its access token onward as the id token.
 */
package top.role.android.core.convex

import android.content.Context
import dev.convex.android.AuthProvider
import kotlinx.coroutines.flow.first
import top.role.android.core.storage.SessionStorage

// Supplies the stored session's access token to Convex; login never prompts and only reads the cached session.
class BridgeJwtAuthProvider(
    private val sessionStorage: SessionStorage,
) : AuthProvider<BridgeJwtAuthResult> {
    override suspend fun login(
        context: Context,
        onIdToken: (idToken: String) -> Unit,
    ): Result<BridgeJwtAuthResult> = loadAuthResultFromStore()

    override suspend fun loginFromCache(
        onIdToken: (idToken: String) -> Unit,
    ): Result<BridgeJwtAuthResult> = loadAuthResultFromStore()

    /**
     * Wraps clearing so a storage failure comes back as a failed Result instead of throwing.
     */
    override suspend fun logout(context: Context): Result<Unit> = runCatching {
        sessionStorage.clearSession()
    }

    override fun extractIdToken(authResult: BridgeJwtAuthResult): String = authResult.idToken

    private suspend fun loadAuthResultFromStore(): Result<BridgeJwtAuthResult> = runCatching {
        // first() takes only the current value of the session flow, suspending until it emits
        // once.
        val session = sessionStorage.session.first()
        checkNotNull(session) { "No cached session" }
        check(!session.isExpired()) { "Cached session expired" }
        BridgeJwtAuthResult(idToken = session.accessToken)
    }
}
