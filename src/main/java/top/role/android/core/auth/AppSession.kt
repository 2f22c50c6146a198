/*
 * Holds a session token with its owner and expiry, in epoch milliseconds.
 */
package top.role.android.core.auth

data class AppSession(
    val accessToken: String,
    val expiresAt: Long,
    val userId: String,
    val phone: String,
) {
    fun isExpired(): Boolean = System.currentTimeMillis() >= expiresAt
}
