/*
 * Wraps each AuthApi call so that a response flagged not ok, or an ok response lacking a needed
 * field, becomes an AuthException, which runCatching returns as a failed Result instead of
 * throwing. A non-ok response keeps the server's code and message when present, else a fixed
 * fallback per call. exchangeOtp takes a ticket such as the one verifyOtp returns, while
 * signInWithPassword reaches the same LoginResult in one call. The class holds no state beyond the
 * AuthApi it is given.
 */
package top.role.android.core.auth

import top.role.android.core.network.auth.AuthApi
import top.role.android.core.network.auth.SessionValidationResult

class AuthRepository(
    private val authApi: AuthApi,
) {
    /**
     * An ok response still fails with INVALID_RESPONSE if maskedPhone is null, while the two
     * timers fall back: an ok response with only maskedPhone gives expiresIn 300 and resendAfter
     * 60.
     */
    suspend fun sendOtp(phone: String): Result<SendOtpResult> = runCatching {
        val response = authApi.sendOtp(phone)
        if (!response.ok) {
            throw AuthException(
                code = response.code ?: "OTP_SEND_FAILED",
                message = response.message ?: "验证码发送失败",
            )
        }
        SendOtpResult(
            maskedPhone = response.maskedPhone ?: throw AuthException("INVALID_RESPONSE", "验证码发送响应异常"),
            expiresIn = response.expiresIn ?: 300,
            resendAfter = response.resendAfter ?: 60,
        )
    }

    /**
     * Unlike sendOtp there are no fallbacks here: a null ticket or a null expiresAt both fail with
     * INVALID_RESPONSE.
     */
    suspend fun verifyOtp(phone: String, code: String): Result<VerifyOtpResult> = runCatching {
        val response = authApi.verifyOtp(phone, code)
        if (!response.ok) {
            throw AuthException(
                code = response.code ?: "INVALID_CODE",
                message = response.message ?: "验证码校验失败",
            )
        }
        VerifyOtpResult(
            ticket = response.ticket ?: throw AuthException("INVALID_RESPONSE", "验证码校验响应异常"),
            expiresAt = response.expiresAt ?: throw AuthException("INVALID_RESPONSE", "验证码凭证有效期缺失"),
        )
    }

    /**
     * All three LoginResult fields are required; the first null one checked decides the failure
     * message.
     */
    suspend fun exchangeOtp(ticket: String): Result<LoginResult> = runCatching {
        val response = authApi.exchangeOtp(ticket)
        if (!response.ok) {
            throw AuthException(
                code = response.code ?: "LOGIN_FAILED",
                message = response.message ?: "登录失败",
            )
        }
        LoginResult(
            accessToken = response.accessToken ?: throw AuthException("INVALID_RESPONSE", "登录令牌缺失"),
            expiresAt = response.expiresAt ?: throw AuthException("INVALID_RESPONSE", "登录有效期缺失"),
            user = response.user ?: throw AuthException("INVALID_RESPONSE", "登录用户信息缺失"),
        )
    }

    /**
     * Same checks as exchangeOtp; only the fallback message for a non-ok response differs.
     */
    suspend fun signInWithPassword(phone: String, password: String): Result<LoginResult> = runCatching {
        val response = authApi.signInWithPassword(phone, password)
        if (!response.ok) {
            throw AuthException(
                code = response.code ?: "LOGIN_FAILED",
                message = response.message ?: "手机号或密码不正确",
            )
        }
        LoginResult(
            accessToken = response.accessToken ?: throw AuthException("INVALID_RESPONSE", "登录令牌缺失"),
            expiresAt = response.expiresAt ?: throw AuthException("INVALID_RESPONSE", "登录有效期缺失"),
            user = response.user ?: throw AuthException("INVALID_RESPONSE", "登录用户信息缺失"),
        )
    }

    /**
     * Asks the site whether the stored session still belongs to userId; AuthApi maps every failure
     * to a SessionValidationResult, so this does not throw.
     */
    suspend fun validateSession(userId: String): SessionValidationResult = authApi.validateSession(userId)
}
