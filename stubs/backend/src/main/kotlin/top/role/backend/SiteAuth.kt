/*
 * Part of the stand-in for the app's servers (DESIGN §4): the site's sign-in endpoints, as the
 * app's AuthApi calls and reads them.
 *
 *   POST /api/auth/otp/send            {phone}           -> {ok, maskedPhone, expiresIn, resendAfter} | {ok:false, code, message}
 *   POST /api/auth/otp/verify          {phone, code}     -> {ok, ticket, expiresAt} | {ok:false, code, message}
 *   POST /api/auth/otp/exchange        {ticket}          -> {ok, accessToken, expiresAt, user:{id, phone, isNewUser}} | {ok:false, code, message}
 *   POST /api/auth/phone/password-login {phone, password} -> same as exchange
 *   GET  /api/auth/app/session  (Authorization: Bearer <accessToken>)
 *
 * No SMS can be sent: send makes a six-digit code, keeps it for verify, writes it to the log
 * and keeps it for an in-process caller (BackendServer.lastCode). A new phone that signs in by
 * code gets a new user in the store. Replies carry only the keys the app's DTOs declare (the app
 * may decode without ignoring unknown keys); the app reads the body whatever the status.
 * Times are epoch milliseconds.
 */
package top.role.backend

import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger

internal class SiteAuth(private val store: Store) {
    private val log = Logger.getLogger("top.role.backend.auth")

    private class PendingCode(val code: String, val expiresAt: Long)
    private class Ticket(val phone: String, val expiresAt: Long)

    private val pendingCodes = ConcurrentHashMap<String, PendingCode>()
    private val lastCodes = ConcurrentHashMap<String, String>()
    private val tickets = ConcurrentHashMap<String, Ticket>()

    fun install(routes: Routes) {
        routes.add("POST", "/api/auth/otp/send", ::sendOtp)
        routes.add("POST", "/api/auth/otp/verify", ::verifyOtp)
        routes.add("POST", "/api/auth/otp/exchange", ::exchangeOtp)
        routes.add("POST", "/api/auth/phone/password-login", ::passwordLogin)
        routes.add("GET", "/api/auth/app/session", ::session)
    }

    /** The last code made for [phone], used or not; null when none was sent. */
    fun lastCode(phone: String): String? = lastCodes[phone]

    private fun sendOtp(request: Request): Response {
        val body = request.jsonObject() ?: return failure(400, "INVALID_REQUEST", "请求格式错误")
        val phone = body.string("phone")?.trim().orEmpty()
        if (!phone.isMainlandPhone()) return failure(400, "INVALID_PHONE", "请输入有效的中国大陆手机号")
        val code = store.randomDigits(6)
        pendingCodes[phone] = PendingCode(code, now() + OTP_TTL_SECONDS * 1000L)
        lastCodes[phone] = code
        log.info("OTP for $phone: $code (no SMS is sent)")
        return jsonResponse(
            200,
            jsonOf(
                "ok" to true,
                "maskedPhone" to maskPhone(phone),
                "expiresIn" to OTP_TTL_SECONDS,
                "resendAfter" to RESEND_AFTER_SECONDS,
            ),
        )
    }

    private fun verifyOtp(request: Request): Response {
        val body = request.jsonObject() ?: return failure(400, "INVALID_REQUEST", "请求格式错误")
        val phone = body.string("phone")?.trim().orEmpty()
        val code = body.string("code")?.trim().orEmpty()
        if (!phone.isMainlandPhone()) return failure(400, "INVALID_PHONE", "请输入有效的中国大陆手机号")
        val pending = pendingCodes[phone] ?: return failure(400, "OTP_NOT_SENT", "请先获取验证码")
        if (now() >= pending.expiresAt) {
            pendingCodes.remove(phone, pending)
            return failure(400, "OTP_EXPIRED", "验证码已过期，请重新获取")
        }
        if (code != pending.code) return failure(400, "INVALID_CODE", "验证码错误")
        pendingCodes.remove(phone, pending)
        val ticket = store.randomToken("tk")
        val expiresAt = now() + TICKET_TTL_MS
        tickets[ticket] = Ticket(phone, expiresAt)
        return jsonResponse(200, jsonOf("ok" to true, "ticket" to ticket, "expiresAt" to expiresAt))
    }

    private fun exchangeOtp(request: Request): Response {
        val body = request.jsonObject() ?: return failure(400, "INVALID_REQUEST", "请求格式错误")
        val ticket = tickets.remove(body.string("ticket").orEmpty())
            ?: return failure(400, "INVALID_TICKET", "登录凭证无效，请重新获取验证码")
        if (now() >= ticket.expiresAt) return failure(400, "TICKET_EXPIRED", "登录凭证已过期，请重新获取验证码")
        return store.locked {
            val existing = store.userByPhone(ticket.phone)
            when {
                existing?.bool("deleted") == true -> failure(410, "ACCOUNT_DELETED", "该账号已注销")
                existing != null -> signedIn(existing, isNewUser = false)
                else -> signedIn(store.createUser(ticket.phone), isNewUser = true)
            }
        }
    }

    private fun passwordLogin(request: Request): Response {
        val body = request.jsonObject() ?: return failure(400, "INVALID_REQUEST", "请求格式错误")
        val phone = body.string("phone")?.trim().orEmpty()
        val password = body.string("password").orEmpty()
        if (!phone.isMainlandPhone()) return failure(400, "INVALID_PHONE", "请输入有效的中国大陆手机号")
        return store.locked {
            val user = store.userByPhone(phone)
            val stored = user?.string("password")
            when {
                user == null -> failure(401, "INVALID_CREDENTIALS", "手机号或密码不正确")
                user.bool("deleted") == true -> failure(410, "ACCOUNT_DELETED", "该账号已注销")
                stored.isNullOrEmpty() -> failure(400, "PASSWORD_NOT_SET", "该账号尚未设置密码，请使用验证码登录")
                stored != password -> failure(401, "INVALID_CREDENTIALS", "手机号或密码不正确")
                else -> signedIn(user, isNewUser = false)
            }
        }
    }

    /**
     * The session check. The app reads the success flag and the user id under keys that are
     * blank in its sources (obj[""] and user[""]); the reply carries those keys as the app reads
     * them. Failures carry {code, message} with the status the app maps: 401 (token absent,
     * unknown or expired), 404 USER_NOT_FOUND (the token's user is not in the store), 410
     * ACCOUNT_DELETED (the user has "deleted": true).
     */
    private fun session(request: Request): Response {
        val token = request.bearerToken ?: return sessionFailure(401, "APP_NOT_AUTHENTICATED", "未登录")
        return store.locked {
            val session = store.session(token)
            val user = session?.let { store.user(it.userId) }
            when {
                session == null -> sessionFailure(401, "INVALID_OR_EXPIRED_TOKEN", "登录状态无效")
                now() >= session.expiresAt -> sessionFailure(401, "SESSION_EXPIRED", "登录已过期")
                user == null -> sessionFailure(404, "USER_NOT_FOUND", "用户不存在")
                user.bool("deleted") == true -> sessionFailure(410, "ACCOUNT_DELETED", "该账号已注销")
                else -> jsonResponse(200, jsonOf("" to true, "user" to jsonOf("" to session.userId)))
            }
        }
    }

    private fun signedIn(user: JsonObject, isNewUser: Boolean): Response {
        val userId = user.string("id")!!
        val session = store.issueSession(userId)
        return jsonResponse(
            200,
            jsonOf(
                "ok" to true,
                "accessToken" to session.token,
                "expiresAt" to session.expiresAt,
                "user" to jsonOf("id" to userId, "phone" to user.string("phone").orEmpty(), "isNewUser" to isNewUser),
            ),
        )
    }

    private fun failure(status: Int, code: String, message: String): Response =
        jsonResponse(status, jsonOf("ok" to false, "code" to code, "message" to message))

    private fun sessionFailure(status: Int, code: String, message: String): Response =
        jsonResponse(status, jsonOf("code" to code, "message" to message))

    private fun now(): Long = System.currentTimeMillis()

    companion object {
        const val OTP_TTL_SECONDS = 300
        const val RESEND_AFTER_SECONDS = 60
        const val TICKET_TTL_MS = 5L * 60 * 1000

        fun String.isMainlandPhone(): Boolean = length == 11 && startsWith("1") && all { it.isDigit() }

        /** "13800138000" -> "138****8000". */
        fun maskPhone(phone: String): String = phone.take(3) + "****" + phone.takeLast(4)
    }
}
