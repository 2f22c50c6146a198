package top.role.android.core.convex

import android.content.Context
import dev.convex.android.ConvexClient
import dev.convex.android.ConvexClientWithAuth
import top.role.android.core.storage.SessionStorage

/**
 * The app's one Convex client: repositories call rawClient, and the session view model turns its
 * authentication on from the stored session and off again.
 */
class ConvexMobileClient(
    deploymentUrl: String,
    sessionStorage: SessionStorage,
) {
    private val authClient = ConvexClientWithAuth(deploymentUrl, BridgeJwtAuthProvider(sessionStorage))

    val rawClient: ConvexClient = authClient

    /**
     * Fails when no session is stored or it has expired; calls then go out without a token.
     */
    suspend fun loginFromStoredSession(): Result<BridgeJwtAuthResult> = authClient.loginFromCache()

    suspend fun logout(context: Context): Result<Unit> = authClient.logout(context)
}
