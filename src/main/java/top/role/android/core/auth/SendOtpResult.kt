package top.role.android.core.auth

/** 发送验证码成功结果。 */
data class SendOtpResult(val maskedPhone: String, val expiresIn: Int, val resendAfter: Int)
