/*
 * Part of the stand-in for the app's servers (DESIGN §4): buying credits (the credit balance is
 * users.balance) - the Convex functions the credits screen reads and the site's WeChat Pay order
 * endpoints it posts to; also the settlement of paid orders (credits and membership).
 *
 * Convex:
 *   query mobile/native/account/get:getMobileCreditPurchaseOptions {}            -> {ok, packs, custom}
 *   query mobile/native/purchase/credits:listMyRecentCreditPurchases {limit}     -> {ok, items}
 *   query mobile/native/purchase/credits:getAppCreditPurchaseStatus {outTradeNo} -> {ok, found, ...}
 * Site (Authorization: Bearer <accessToken>):
 *   POST /api/pay/wechat/credit/app/create-order   {packKey, customAmountMinor?} -> {ok, purchase, payment}
 *   POST /api/pay/wechat/credit/app/continue-order {outTradeNo}                  -> {ok, purchase, payment}
 *   failures: {ok:false, code, message} with 400/401/404 (codes as CreditsViewModel maps them).
 *
 * Tables:
 *   "creditPacks"  the catalogue, in order of "sortOrder" (then insertion). A fixed pack:
 *                  {id, packKey, title, amountMinor (fen), credits, currency? ("CNY"), discountRate?,
 *                   recommended?, desc?, sortOrder?, enabled? (default true)}.
 *                  The custom amount is the document with packKey "custom":
 *                  {id, packKey:"custom", enabled, title, minAmountMinor, maxAmountMinor,
 *                   creditsPerYuan (credits for 100 fen), currency?, baseRateText?, desc?};
 *                  credits = floor(amountMinor * creditsPerYuan / 100).
 *   "creditPurchases" one order: {id (= billingIntentId), userId, outTradeNo, status, packKey,
 *                  packTitle, amountMinor, amountText, currency, credits, discountRate?, recommended,
 *                  desc?, isCustom, paymentProvider "wechat", paymentChannel "app", prepayId, dueAt,
 *                  createdAt, updatedAt, paidAt?, settledAt?, failedAt?, failureCode?, balanceAfter?}
 *                  (times epoch ms). status: "pending" | "paid" | "settled" | "failed" | "canceled".
 *
 * Paying: nothing pays an order here (the WeChat SDK finds no WeChat). A test marks an order paid
 * by setting its "status" to "paid" in the store (what the site records when WeChat notifies it);
 * settlePaidPurchases then settles it as the site would: a credits order adds its credits to the
 * buyer's users.balance, records balanceAfter and becomes "settled"; a membership order (see
 * MembershipFunctions.kt) extends the buyer's membership and becomes "settled". It runs at the start
 * of every read of this area (these functions, the membership functions and the account home), so
 * the app's polling sees "settled" and the new balance. A test that writes "settled" itself
 * changes nothing else.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import top.role.backend.FunctionRegistry
import top.role.backend.Request
import top.role.backend.Response
import top.role.backend.Routes
import top.role.backend.Store
import top.role.backend.WechatPay
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.jsonResponse
import top.role.backend.long
import top.role.backend.string
import kotlin.math.floor

private const val CREDIT_PACKS = "creditPacks"
private const val CREDIT_PURCHASES = "creditPurchases"
private const val CUSTOM_PACK_KEY = "custom"

fun registerCreditFunctions(functions: FunctionRegistry) {
    // MobileCreditPurchaseOptionsResponse: the catalogue; open to anyone.
    functions.query("mobile/native/account/get:getMobileCreditPurchaseOptions") { call ->
        val packs = creditCatalogue(call.store)
        val custom = packs.firstOrNull { it.string("packKey") == CUSTOM_PACK_KEY }
        jsonOf(
            "ok" to true,
            "packs" to packs.filter { it.string("packKey") != CUSTOM_PACK_KEY && it.bool("enabled") != false }
                .map { packOption(it) },
            "custom" to custom?.let { customOption(it) },
        )
    }

    // MobileRecentCreditPurchasesResponse: the caller's orders, newest first, at most limit (1..50).
    functions.query("mobile/native/purchase/credits:listMyRecentCreditPurchases") { call ->
        val userId = call.requireUser().string("id")!!
        settlePaidPurchases(call.store)
        val limit = (call.double("limit") ?: 10.0).toInt().coerceIn(1, 50)
        val items = call.store.table(CREDIT_PURCHASES).find { it.string("userId") == userId }
            .sortedByDescending { it.long("createdAt") ?: 0L }
            .take(limit)
            .map { recentPurchase(it) }
        jsonOf("ok" to true, "items" to items)
    }

    // MobileCreditPurchaseStatusResponse: found only for the caller's own order.
    functions.query("mobile/native/purchase/credits:getAppCreditPurchaseStatus") { call ->
        val userId = call.requireUser().string("id")!!
        settlePaidPurchases(call.store)
        val outTradeNo = call.requireString("outTradeNo")
        val order = call.store.table(CREDIT_PURCHASES)
            .first { it.string("outTradeNo") == outTradeNo && it.string("userId") == userId }
        if (order == null) {
            jsonOf("ok" to true, "found" to false, "outTradeNo" to outTradeNo)
        } else {
            purchaseStatus(order)
        }
    }
}

/** Adds the credits payment routes to the server's route table (BackendServer). */
internal fun installCreditPaymentRoutes(routes: Routes, store: Store) {
    routes.add("POST", "/api/pay/wechat/credit/app/create-order") { request -> createCreditOrder(store, request) }
    routes.add("POST", "/api/pay/wechat/credit/app/continue-order") { request -> continueCreditOrder(store, request) }
}

private fun createCreditOrder(store: Store, request: Request): Response {
    val body = request.jsonObject() ?: return WechatPay.badRequest()
    return store.locked {
        val user = WechatPay.caller(store, request) ?: return@locked WechatPay.notAuthenticated()
        val packKey = body.string("packKey")?.trim().orEmpty()
        val pack = creditCatalogue(store).firstOrNull { it.string("packKey") == packKey && it.bool("enabled") != false }
            ?: return@locked WechatPay.failure(404, "CREDIT_PACK_NOT_FOUND", "该充值档位暂不可用")
        val currency = pack.string("currency") ?: "CNY"
        if (currency != "CNY") return@locked WechatPay.failure(400, "UNSUPPORTED_CURRENCY", "当前币种暂不支持购买")
        val isCustom = packKey == CUSTOM_PACK_KEY
        val amountMinor: Long
        val credits: Long
        if (isCustom) {
            // The request class names it customAmountMinor; "amountMinor" is read too.
            val requested = body.double("customAmountMinor") ?: body.double("amountMinor")
            if (requested == null || !requested.isFinite() || requested <= 0 || requested != floor(requested)) {
                return@locked WechatPay.failure(400, "INVALID_CUSTOM_AMOUNT", "请输入有效的充值金额")
            }
            if (requested < (pack.double("minAmountMinor") ?: 0.0)) {
                return@locked WechatPay.failure(400, "CUSTOM_AMOUNT_TOO_SMALL", "充值金额低于最低限制")
            }
            if (requested > (pack.double("maxAmountMinor") ?: Double.MAX_VALUE)) {
                return@locked WechatPay.failure(400, "CUSTOM_AMOUNT_TOO_LARGE", "充值金额超过最高限制")
            }
            amountMinor = requested.toLong()
            credits = floor(amountMinor * (pack.double("creditsPerYuan") ?: 0.0) / 100.0).toLong()
            if (credits < 1) return@locked WechatPay.failure(400, "INVALID_CUSTOM_CREDITS", "无法计算本次充值 Credits")
        } else {
            amountMinor = pack.long("amountMinor") ?: 0L
            credits = pack.long("credits") ?: 0L
        }
        val now = System.currentTimeMillis()
        val table = store.table(CREDIT_PURCHASES)
        val order = table.insert(
            jsonOf(
                "userId" to user.string("id"),
                "outTradeNo" to WechatPay.newOutTradeNo(store, table, "CR"),
                "status" to "pending",
                "packKey" to packKey,
                "packTitle" to (pack.string("title") ?: ""),
                "amountMinor" to amountMinor,
                "amountText" to WechatPay.amountText(amountMinor, currency),
                "currency" to currency,
                "credits" to credits,
                "discountRate" to if (isCustom) null else pack.string("discountRate"),
                "recommended" to (!isCustom && pack.bool("recommended") == true),
                "desc" to pack.string("desc"),
                "isCustom" to isCustom,
                "paymentProvider" to WechatPay.PROVIDER,
                "paymentChannel" to WechatPay.CHANNEL,
                "prepayId" to WechatPay.newPrepayId(store),
                "dueAt" to now + WechatPay.ORDER_TTL_MS,
                "createdAt" to now,
                "updatedAt" to now,
            ),
        )
        orderReply(store, order)
    }
}

private fun continueCreditOrder(store: Store, request: Request): Response {
    val body = request.jsonObject() ?: return WechatPay.badRequest()
    return store.locked {
        val user = WechatPay.caller(store, request) ?: return@locked WechatPay.notAuthenticated()
        settlePaidPurchases(store)
        val outTradeNo = body.string("outTradeNo")?.trim().orEmpty()
        val order = store.table(CREDIT_PURCHASES)
            .first { it.string("outTradeNo") == outTradeNo && it.string("userId") == user.string("id") }
            ?: return@locked WechatPay.failure(404, "BILLING_INTENT_NOT_FOUND", "未找到该购买订单")
        when {
            order.string("status") != "pending" ->
                WechatPay.failure(400, "BILLING_INTENT_NOT_PENDING", "该购买订单当前无法继续支付")
            System.currentTimeMillis() >= (order.long("dueAt") ?: Long.MAX_VALUE) ->
                WechatPay.failure(400, "BILLING_INTENT_EXPIRED", "该购买订单已过期，请重新购买")
            order.string("paymentChannel") != WechatPay.CHANNEL ->
                WechatPay.failure(400, "PAYMENT_CHANNEL_MISMATCH", "该订单的支付方式不匹配")
            order.string("prepayId").isNullOrEmpty() ->
                WechatPay.failure(400, "WECHAT_PREPAY_ID_MISSING", "暂时无法获取微信支付信息")
            else -> orderReply(store, order)
        }
    }
}

/** CreateCreditPurchaseResponse for [order]: the order and fresh pay parameters for its prepay id. */
private fun orderReply(store: Store, order: JsonObject): Response {
    val amountMinor = order.long("amountMinor") ?: 0L
    val currency = order.string("currency").orEmpty()
    val credits = order.long("credits") ?: 0L
    return jsonResponse(
        200,
        jsonOf(
            "ok" to true,
            "purchase" to jsonOf(
                "billingIntentId" to order.string("id"),
                "outTradeNo" to order.string("outTradeNo"),
                "amountMinor" to amountMinor,
                "amountText" to order.string("amountText").orEmpty(),
                "currency" to currency,
                "credits" to credits,
                "pack" to jsonOf(
                    "packKey" to order.string("packKey").orEmpty(),
                    "title" to order.string("packTitle").orEmpty(),
                    "amountMinor" to amountMinor,
                    "amountText" to order.string("amountText").orEmpty(),
                    "currency" to currency,
                    "credits" to credits,
                    "discountRate" to order.string("discountRate"),
                    "recommended" to (order.bool("recommended") == true),
                    "desc" to order.string("desc"),
                    "isCustom" to (order.bool("isCustom") == true),
                ),
            ),
            "payment" to WechatPay.appPayParams(store, order.string("prepayId")!!),
        ),
    )
}

private fun creditCatalogue(store: Store): List<JsonObject> =
    store.table(CREDIT_PACKS).all().withIndex()
        .sortedWith(compareBy({ it.value.double("sortOrder") ?: Double.MAX_VALUE }, { it.index }))
        .map { it.value }

private fun packOption(pack: JsonObject): JsonObject {
    val amountMinor = pack.long("amountMinor") ?: 0L
    val currency = pack.string("currency") ?: "CNY"
    return jsonOf(
        "packKey" to pack.string("packKey").orEmpty(),
        "title" to pack.string("title").orEmpty(),
        "currency" to currency,
        "amountMinor" to amountMinor,
        "amountText" to WechatPay.amountText(amountMinor, currency),
        "credits" to (pack.long("credits") ?: 0L),
        "discountRate" to pack.string("discountRate"),
        "recommended" to (pack.bool("recommended") == true),
        "desc" to pack.string("desc"),
    )
}

private fun customOption(pack: JsonObject): JsonObject {
    val rate = pack.double("creditsPerYuan") ?: 0.0
    val rateText = if (rate == floor(rate)) rate.toLong().toString() else rate.toString()
    return jsonOf(
        "enabled" to (pack.bool("enabled") == true),
        "title" to pack.string("title").orEmpty(),
        "currency" to (pack.string("currency") ?: "CNY"),
        "minAmountMinor" to (pack.long("minAmountMinor") ?: 0L),
        "maxAmountMinor" to (pack.long("maxAmountMinor") ?: 0L),
        "baseRateText" to (pack.string("baseRateText") ?: "¥1 = $rateText Credits"),
        "desc" to pack.string("desc"),
    )
}

private fun recentPurchase(order: JsonObject): JsonObject = jsonOf(
    "id" to order.string("id"),
    "outTradeNo" to order.string("outTradeNo").orEmpty(),
    "status" to order.string("status").orEmpty(),
    "packKey" to order.string("packKey"),
    "packTitle" to order.string("packTitle"),
    "amountMinor" to (order.long("amountMinor") ?: 0L),
    "amountText" to order.string("amountText"),
    "currency" to order.string("currency").orEmpty(),
    "credits" to (order.long("credits") ?: 0L),
    "discountRate" to order.string("discountRate"),
    "isCustom" to (order.bool("isCustom") == true),
    "paymentProvider" to order.string("paymentProvider"),
    "paymentChannel" to order.string("paymentChannel"),
    "balanceAfter" to order.double("balanceAfter"),
    "paidAt" to order.long("paidAt"),
    "settledAt" to order.long("settledAt"),
    "failedAt" to order.long("failedAt"),
    "failureCode" to order.string("failureCode"),
    "dueAt" to order.long("dueAt"),
    "createdAt" to order.long("createdAt"),
    "updatedAt" to order.long("updatedAt"),
)

private fun purchaseStatus(order: JsonObject): JsonObject = jsonOf(
    "ok" to true,
    "found" to true,
    "billingIntentId" to order.string("id"),
    "outTradeNo" to order.string("outTradeNo").orEmpty(),
    "status" to order.string("status").orEmpty(),
    "paidAt" to order.long("paidAt"),
    "settledAt" to order.long("settledAt"),
    "failedAt" to order.long("failedAt"),
    "failureCode" to order.string("failureCode"),
    "dueAt" to order.long("dueAt"),
    "amountMinor" to (order.long("amountMinor") ?: 0L),
    "amountText" to order.string("amountText"),
    "currency" to order.string("currency").orEmpty(),
    "credits" to (order.long("credits") ?: 0L),
    "packKey" to order.string("packKey"),
    "packTitle" to order.string("packTitle"),
    "discountRate" to order.string("discountRate"),
    "isCustom" to (order.bool("isCustom") == true),
    "paymentProvider" to order.string("paymentProvider"),
    "paymentChannel" to order.string("paymentChannel"),
    "prepayId" to order.string("prepayId"),
    "balanceAfter" to order.double("balanceAfter"),
)

/**
 * Settles every order a test marked "paid" (credits and membership orders), once: see the top
 * comment. Call it under the store's lock before reading purchases, balances or memberships.
 */
internal fun settlePaidPurchases(store: Store) = store.locked {
    val now = System.currentTimeMillis()
    val credits = store.table(CREDIT_PURCHASES)
    for (order in credits.find { it.string("status") == "paid" }) {
        val userId = order.string("userId") ?: continue
        val user = store.user(userId) ?: continue
        val balanceAfter = (user.double("balance") ?: 0.0) + (order.double("credits") ?: 0.0)
        store.users.patch(userId, "balance" to balanceAfter)
        credits.patch(
            order.string("id")!!,
            "status" to "settled",
            "paidAt" to (order.long("paidAt") ?: now),
            "settledAt" to now,
            "balanceAfter" to balanceAfter,
            "updatedAt" to now,
        )
    }
    settlePaidMemberships(store, now)
}
