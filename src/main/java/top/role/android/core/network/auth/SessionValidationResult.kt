/*
 * Closed set of session-check outcomes, each carrying the user id, so a when can cover all four.
 */
package top.role.android.core.network.auth

sealed interface SessionValidationResult {
    data class Valid(val userId: String) : SessionValidationResult
    data class NeedVerify(val userId: String) : SessionValidationResult
    /**
     * RequireLogin and AccountUnavailable also carry a code.
     */
    data class RequireLogin(
        val userId: String,
        val code: String,
    ) : SessionValidationResult
    data class AccountUnavailable(
        val userId: String,
        val code: String,
    ) : SessionValidationResult
}
