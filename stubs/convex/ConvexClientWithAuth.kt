// Stand-in for the Convex Android library (not served), written from the app's callers.
package dev.convex.android

import android.content.Context

/**
 * A ConvexClient whose calls carry the token of the signed-in user. The token is the one the
 * provider hands over through onIdToken, or else extractIdToken of its successful result.
 */
class ConvexClientWithAuth<T>(
    deploymentUrl: String,
    private val authProvider: AuthProvider<T>,
) : ConvexClient(deploymentUrl) {

    suspend fun loginFromCache(): Result<T> {
        val result = authProvider.loginFromCache { idToken -> authToken = idToken }
        authToken = result.getOrNull()?.let { authProvider.extractIdToken(it) }
        invalidate()
        return result
    }

    suspend fun logout(context: Context): Result<Unit> {
        authToken = null
        invalidate()
        return authProvider.logout(context)
    }
}
