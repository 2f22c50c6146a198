/*
 * Part of the stand-in for the app's servers (DESIGN §4): what the site's WeChat Pay order
 * endpoints share (credits, membership; the market area may use it too).
 *
 * - The caller of a POST /api/pay/... endpoint is the user of "Authorization: Bearer <token>",
 *   the token the sign-in endpoints issued (as SiteAuth and the Convex side read it).
 * - Replies are JSON {ok, purchase, payment} or {ok:false, code, message} with a 4xx status
 *   (the app reads the body's code; membership also reads the status).
 * - Pay parameters: the WeChat App Pay request the app hands to the WeChat SDK (WechatPayLauncher
 *   reads appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign). There is no
 *   merchant: the ids are the stand-in's own, the prepay id is made for the order, and the SDK finds
 *   no WeChat, so nothing is paid. The package value is sent under "packageValue" (the launcher's
 *   name) and also under "package" (WeChat's own name for it), so either form of the app's
 *   WechatAppPayParams reads it.
 * - Orders stay "pending". Only a test marks one paid, by setting its "status" to "paid" in the
 *   store (see settlePaidPurchases in functions/CreditFunctions.kt).
 */
package top.role.backend

import kotlinx.serialization.json.JsonObject
import java.security.MessageDigest

internal object WechatPay {
    /** The stand-in's WeChat app id and merchant id (no such merchant exists). */
    const val APP_ID = "wx00000000standin"
    const val PARTNER_ID = "1900000000"
    const val PACKAGE_VALUE = "Sign=WXPay"
    const val PROVIDER = "wechat"
    const val CHANNEL = "app"

    /** How long a new order can be paid: 30 minutes. */
    const val ORDER_TTL_MS: Long = 30L * 60 * 1000

    fun newPrepayId(store: Store): String = "wx" + store.randomToken("prepay").substringAfter('_')

    /** A new merchant order number: <prefix><epoch ms><6 digits>, unique in [table]. */
    fun newOutTradeNo(store: Store, table: Table, prefix: String): String {
        while (true) {
            val candidate = prefix + System.currentTimeMillis() + store.randomDigits(6)
            if (table.first { it.string("outTradeNo") == candidate } == null) return candidate
        }
    }

    /** The App Pay parameters for [prepayId], with a fresh nonce, time stamp and signature. */
    fun appPayParams(store: Store, prepayId: String): JsonObject {
        val nonce = store.randomToken("n").substringAfter('_')
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val signed = sortedMapOf(
            "appid" to APP_ID,
            "noncestr" to nonce,
            "package" to PACKAGE_VALUE,
            "partnerid" to PARTNER_ID,
            "prepayid" to prepayId,
            "timestamp" to timeStamp,
        ).entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=standin"
        val sign = MessageDigest.getInstance("MD5").digest(signed.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
        return jsonOf(
            "appId" to APP_ID,
            "partnerId" to PARTNER_ID,
            "prepayId" to prepayId,
            "packageValue" to PACKAGE_VALUE,
            "package" to PACKAGE_VALUE,
            "nonceStr" to nonce,
            "timeStamp" to timeStamp,
            "sign" to sign,
        )
    }

    /** The caller of a pay endpoint: the bearer token's user, or null. */
    fun caller(store: Store, request: Request): JsonObject? = store.userForToken(request.bearerToken)

    fun failure(status: Int, code: String, message: String): Response =
        jsonResponse(status, jsonOf("ok" to false, "code" to code, "message" to message))

    fun notAuthenticated(): Response = failure(401, "APP_NOT_AUTHENTICATED", "请先登录")

    fun badRequest(): Response = failure(400, "INVALID_REQUEST", "请求格式错误")

    /** "¥12.00" for 1200 minor units of CNY. */
    fun amountText(amountMinor: Long, currency: String = "CNY"): String {
        val symbol = if (currency == "CNY") "¥" else "$currency "
        return symbol + "%d.%02d".format(amountMinor / 100, amountMinor % 100)
    }
}
