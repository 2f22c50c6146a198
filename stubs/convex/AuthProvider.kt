// Stand-in for the Convex Android library (not served), written from the app's callers.
package dev.convex.android

import android.content.Context

/**
 * Supplies the identity token that ConvexClientWithAuth sends as the bearer token.
 */
interface AuthProvider<T> {
    suspend fun login(context: Context, onIdToken: (String) -> Unit): Result<T>

    suspend fun loginFromCache(onIdToken: (String) -> Unit): Result<T>

    suspend fun logout(context: Context): Result<Unit>

    fun extractIdToken(authResult: T): String
}
