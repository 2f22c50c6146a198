/*
 * Turns AuthException into its message; any other error gets a fixed network-failure text.
 */
@file:JvmName("SignInViewModelKt")

package top.role.android.feature.auth

import top.role.android.core.auth.AuthException

internal fun Throwable.toUserMessage(): String = when (this) {
    is AuthException -> message
    else -> "网络连接失败，请稍后重试"
}
