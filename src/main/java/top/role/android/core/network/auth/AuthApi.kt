/*
 * Wraps the backend's auth endpoints under baseUrl. The four OTP and password methods each build a
 * request DTO and pass it to the shared post helper. That helper serializes the DTO as JSON, runs
 * a blocking OkHttp call on Dispatchers.IO and hands the raw body to a per-call decoder.
 * validateSession instead reads the stored access token from SessionStorage, sends a bearer GET
 * and maps the HTTP status and error code onto a SessionValidationResult. Failures in post reach
 * callers, while validateSession turns any non-cancellation failure into NeedVerify.
 */
package top.role.android.core.network.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import top.role.android.core.network.apiJson
import top.role.android.core.storage.SessionStorage
import java.util.concurrent.CancellationException

/**
 * 认证 HTTP 客户端。
 *
 * 目的：提供 OTP 发送/校验/登录、密码登录和单 app 会话校验能力。
 * 输入/输出：输入手机号、验证码、密码、登录票据或 access_token；输出认证响应 DTO 或 SessionValidationResult。
 * 复用逻辑：统一拼接 baseUrl，复用 kotlinx.serialization 和 OkHttp。
 */
class AuthApi(
    private val baseUrl: String,
    private val sessionStorage: SessionStorage,
    private val client: OkHttpClient = OkHttpClient(),
    private val json: Json = apiJson,
) {
    /**
     * Content type attached to every POST body built in post.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun sendOtp(phone: String): SendOtpResponse =
        post("/api/auth/otp/send", SendOtpRequest(phone)) {
            // The decoder only ever receives a non-blank body; serialization errors propagate to
            // the caller.
            json.decodeFromString(json.serializersModule.serializer<SendOtpResponse>(), it)
        }

    suspend fun verifyOtp(phone: String, code: String): VerifyOtpResponse =
        post("/api/auth/otp/verify", VerifyOtpRequest(phone, code)) {
            json.decodeFromString(json.serializersModule.serializer<VerifyOtpResponse>(), it)
        }

    suspend fun exchangeOtp(ticket: String): ExchangeOtpResponse =
        post("/api/auth/otp/exchange", ExchangeOtpRequest(ticket)) {
            json.decodeFromString(json.serializersModule.serializer<ExchangeOtpResponse>(), it)
        }

    /**
     * Password login decodes into the same DTO as the ticket exchange, so both sign-in paths yield
     * one response shape.
     */
    suspend fun signInWithPassword(phone: String, password: String): ExchangeOtpResponse =
        post("/api/auth/phone/password-login", PasswordLoginRequest(phone, password)) {
            json.decodeFromString(json.serializersModule.serializer<ExchangeOtpResponse>(), it)
        }

    suspend fun validateSession(userId: String): SessionValidationResult = try {
        // A missing session, a missing token and a whitespace-only token all become an empty
        // string, which returns RequireLogin without any network call.
        val token = sessionStorage.session.first()?.accessToken?.trim().orEmpty()
        if (token.isBlank()) {
            SessionValidationResult.RequireLogin(userId, "APP_NOT_AUTHENTICATED")
        } else {
            val request = Request.Builder()
                .url("${baseUrl.trimEnd(*charArrayOf())}/api/auth/app/session")
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .get()
                .build()
            // execute() blocks, so it runs on the IO dispatcher; use closes the response even when
            // parsing throws.
            withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { response ->
                    val raw = response.body?.string().orEmpty()
                    // A non-JSON or non-object body throws here and ends as NeedVerify through the
                    // outer catch.
                    val obj = json.parseToJsonElement(raw).jsonObject
                    val success = obj[""]?.jsonPrimitive?.booleanOrNull == true
                    val code = obj["code"]?.jsonPrimitive?.contentOrNull
                    when {
                        // Success needs both HTTP 200 and a true flag; a 200 without the flag
                        // falls through to NeedVerify.
                        response.code == 200 && success -> {
                            val resolvedUserId = obj["user"]?.jsonObject
                                ?.get("")?.jsonPrimitive?.contentOrNull
                                ?.takeIf { it.isNotBlank() }
                            when {
                                // Example: if the server returns user id "a" while the caller
                                // passed "b", the result is RequireLogin with
                                // SESSION_USER_MISMATCH. A blank or absent id gives NeedVerify,
                                // not Valid.
                                resolvedUserId == null -> SessionValidationResult.NeedVerify(userId)
                                resolvedUserId != userId -> SessionValidationResult.RequireLogin(userId, "SESSION_USER_MISMATCH")
                                else -> SessionValidationResult.Valid(userId)
                            }
                        }
                        // Status and code must both match; for example, a 404 with any other code
                        // becomes NeedVerify.
                        response.code == 410 && code == "ACCOUNT_DELETED" ->
                            SessionValidationResult.AccountUnavailable(userId, code)
                        response.code == 404 && code == "USER_NOT_FOUND" ->
                            SessionValidationResult.AccountUnavailable(userId, code)
                        // Only these codes on a 401 force re-login; a 401 with an unlisted or
                        // absent code is treated as inconclusive.
                        response.code == 401 && code in setOf(
                            "UNAUTHORIZED",
                            "APP_NOT_AUTHENTICATED",
                            "INVALID_OR_EXPIRED_TOKEN",
                            "SESSION_USER_MISMATCH",
                            "SESSION_NOT_FOUND",
                            "SESSION_REVOKED",
                            "SESSION_EXPIRED",
                        ) -> SessionValidationResult.RequireLogin(userId, code ?: "UNAUTHORIZED")
                        else -> SessionValidationResult.NeedVerify(userId)
                    }
                }
            }
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed into a NeedVerify result.
        throw error
    } catch (_: Exception) {
        // Network errors, timeouts and parse failures count as inconclusive rather than as a
        // logout.
        SessionValidationResult.NeedVerify(userId)
    }

    /**
     * reified lets the request serializer be resolved from RequestType at each call site;
     * crossinline is required because decode runs inside the withContext lambda.
     */
    private suspend inline fun <reified RequestType, ResponseType> post(
        path: String,
        request: RequestType,
        crossinline decode: (String) -> ResponseType,
    ): ResponseType = withContext(Dispatchers.IO) {
        val body = json.encodeToString(json.serializersModule.serializer<RequestType>(), request)
            .toRequestBody(jsonMediaType)
        val httpRequest = Request.Builder()
            .url("${baseUrl.trimEnd(*charArrayOf())}$path")
            .post(body)
            .build()
        client.newCall(httpRequest).execute().use { response ->
            val raw = response.body!!.string()
            // The HTTP status is not checked, so any non-blank body, error responses included,
            // goes to decode. A blank body raises IllegalStateException naming the path.
            if (raw.isBlank()) {
                error("Empty response from $path")
            }
            decode(raw)
        }
    }
}
