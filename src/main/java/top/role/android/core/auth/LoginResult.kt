package top.role.android.core.auth

import top.role.android.core.network.auth.ExchangeOtpUser

/** OTP 登录成功结果。 */
data class LoginResult(
    val accessToken: String,
    val expiresAt: Long,
    val user: ExchangeOtpUser,
)
