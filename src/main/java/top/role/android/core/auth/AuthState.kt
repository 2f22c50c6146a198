/*
 * Enumerates the possible authentication states as one closed set; every state except Loading and
 * SignedOut carries the affected user's id.
 */
package top.role.android.core.auth

sealed interface AuthState {
    data object Loading : AuthState
    data object SignedOut : AuthState
    data class RequireLogin(val userId: String) : AuthState
    data class NeedVerify(val userId: String) : AuthState
    data class SignedIn(val userId: String) : AuthState
    /** 账号进入不可用状态，code 为错误码。 */
    data class AccountUnavailable(val userId: String, val code: String) : AuthState
}
