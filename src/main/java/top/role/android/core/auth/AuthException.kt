/*
 * Carries a failure code alongside the message, for callers to branch on.
 */
package top.role.android.core.auth

class AuthException(
    val code: String,
    override val message: String,
) : Exception(message)
