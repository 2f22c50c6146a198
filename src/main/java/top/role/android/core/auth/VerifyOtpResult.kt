package top.role.android.core.auth

/** 校验验证码成功结果。 */
data class VerifyOtpResult(val ticket: String, val expiresAt: Long)
