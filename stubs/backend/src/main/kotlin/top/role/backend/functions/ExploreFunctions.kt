/*
 * Part of the stand-in for the app's servers (DESIGN §4): the explore tab's Convex functions
 * (quick-start banner, engage home, surveys, bounties, market listings, market orders) and the
 * site's market create-order endpoint, all computed from the tables below. Times are epoch ms.
 *
 * Tables (fields a seed may give; "?" = optional):
 *   banners          {id, title, text, author?, ctaLabel?, ctaHref?, hidden?}
 *   surveys          {id, title, description?, coverImageUrl?, responseKind ("survey" | "report"),
 *                     primaryColor?, backgroundColor?, views?, featured?, status? ("published" when
 *                     absent; any other value hides it), publishedAt?, updatedAt?,
 *                     groups: [{id, title?, items: [survey item as the app decodes it: {id, kind
 *                     ("content" | "question"), type, fieldId?, title?, required?, options?
 *                     [{id, label, value}], min?, max?, ratingScale?, rating?, ...}]}]}
 *   surveyResponses  {id, surveyId, userId, answers: {fieldId: value}, durationMs?, sessionId?, createdAt}
 *                    (a survey's "responses" count is the number of these)
 *   bounties         {id, title, description?, content?, cover?, kind ("task" | "article" | "person"),
 *                     status ("open" | "closed" | "resolved"), visibility? ("public"),
 *                     rewardC?, allowMultipleSubmissions?, deadlineAt? (0: none), ownerId?,
 *                     references? [{label, url}], featured?, createdAt?, updatedAt?}
 *   bountyTakes      {id, bountyId, userId, status ("taken"), createdAt}
 *   marketListings   {id, productId, title, subtitle?, description?, cover?, images?, kind, kindLabel?,
 *                     priceCents, currency? ("CNY"), feeEnabled?, feeCents?, feeLabel?, feeKind?,
 *                     allowMultiQuantity?, needsShippingAddress?, stockMode ("unlimited" | "limited"),
 *                     stockCount?, deliveryKind?, featured?, status? ("active" when absent; any other
 *                     value hides it), createdAt?, updatedAt?,
 *                     sellerSpace: {id, number, name, avatarUrl?, description?}}
 *                    (the seller is the "spaces" document of sellerSpace.id when there is one, read as
 *                     {id, number, name, avatarUrl?, description?}; else this snapshot)
 *   marketOrders     {id, outTradeNo, userId, listingId, productId, sellerSpaceId, title, subtitle?,
 *                     cover?, kind, quantity, unitPriceCents, feeEnabled, feeKind?, feeCents?, feeLabel?,
 *                     totalPriceCents, currency, status ("pending" | "paid" | "cancelled" | "refunded"),
 *                     shippingInfo? {receiverName, receiverPhone, regionText, addressLine1, postalCode?},
 *                     buyerNote?, paymentProvider ("wechat"), paymentChannel ("app"), prepayId,
 *                     providerTransactionId?, dueAt, paidAt?, fulfillment? {status?, deliveryKind?, ...},
 *                     createdAt, updatedAt}
 *
 * Rules: lists page by offset cursors ("featured" = featured items only, "latest" = all; newest
 * first). Submitting a survey needs every required question answered (else MISSING_REQUIRED_FIELDS
 * with missingFieldIds) and stores one response. Taking a bounty needs a signed-in user who does not
 * own it (OWNER_CANNOT_TAKE), before its deadline (BOUNTY_EXPIRED), while it is "open" and not yet
 * taken by that user (BOUNTY_NOT_OPEN); the take is the taker's and the bounty's status stays.
 * POST /api/pay/wechat/market/app/create-order (bearer token of the site's sign-in) makes a
 * "pending" order with the quantity and shipping info asked for and hands out WeChat pay
 * parameters; stock is checked, not reserved. Nothing here pays an order: WeChat never calls back,
 * so an order stays "pending" until something sets its "status" field in the store (a test).
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import top.role.backend.FunctionCall
import top.role.backend.FunctionRegistry
import top.role.backend.Request
import top.role.backend.Response
import top.role.backend.Routes
import top.role.backend.Store
import top.role.backend.array
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.jsonResponse
import top.role.backend.obj
import top.role.backend.string
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Serves the explore tab's functions straight from the store's tables. Each query or mutation
 * reads raw documents, keeps the visible ones, orders them (featured then newest, or by mode) and
 * maps them through shared card and detail builders. Every function reply, and the endpoint's
 * success reply, goes through wholeNumbers so whole doubles are sent as integers. The writes are
 * one insert each: a survey response, a bounty take (which also sets the bounty's updatedAt) and a
 * market order. MarketPayEndpoint builds the order inside store.locked and makes its pay
 * parameters locally instead of asking WeChat Pay for them.
 */
private const val BANNERS = "banners"
private const val SURVEYS = "surveys"
private const val SURVEY_RESPONSES = "surveyResponses"
private const val BOUNTIES = "bounties"
private const val BOUNTY_TAKES = "bountyTakes"
private const val LISTINGS = "marketListings"
private const val ORDERS = "marketOrders"

/** How many items of each kind the engage home shows. */
private const val HOME_ITEMS = 6

/** A new market order is due for payment within this time. */
private const val ORDER_PAY_WINDOW_MS = 30L * 60 * 1000

/** The question types the app renders (feature/survey/detail/SurveyDetailScreen). */
private val SUPPORTED_QUESTION_TYPES =
    listOf("singleChoice", "multipleChoice", "shortText", "longText", "rating", "boolean", "number")

fun registerExploreFunctions(registry: FunctionRegistry) {
    val functions = WholeNumbers(registry)
    // List<MobileShareCard>: the banner cards in table order.
    functions.query("mobile/native/banner/get:getQuickStartBanner") { call ->
        JsonArray(call.store.table(BANNERS).find { it.bool("hidden") != true }.map { banner ->
            jsonOf(
                "id" to banner.string("id"),
                "title" to banner.string("title").orEmpty(),
                "text" to banner.string("text").orEmpty(),
                "author" to banner.string("author"),
                "ctaLabel" to banner.string("ctaLabel"),
                "ctaHref" to banner.string("ctaHref"),
            )
        })
    }

    // MobileEngageHome: the first few of each kind, featured ones first, newest first.
    functions.query("mobile/native/engage/index:getMobileEngageHome") { call ->
        val store = call.store
        fun <T> home(docs: List<JsonObject>, recency: (JsonObject) -> Double, card: (JsonObject) -> T): List<T> =
            docs.sortedWith(compareByDescending<JsonObject> { it.bool("featured") == true }.thenByDescending(recency))
                .take(HOME_ITEMS).map(card)
        jsonOf(
            "surveyItems" to home(visibleSurveys(store), ::surveyRecency) { surveyCard(store, it) },
            "bountyItems" to home(visibleBounties(store), ::bountyRecency) { bountyCard(it) },
            "marketItems" to home(visibleListings(store), ::listingRecency) { marketCard(store, it) },
        )
    }

    // ---- surveys

    // MobileSurveyPage {page, isDone, continueCursor}; args {mode, paginationOpts}.
    functions.query("mobile/native/survey/index:listMobileSurveys") { call ->
        page(call, byMode(call, visibleSurveys(call.store), ::surveyRecency)) { surveyCard(call.store, it) }
    }

    // MobileSurveyDetailResponse; args {surveyId}.
    functions.query("mobile/native/survey/index:getMobileSurveyDetail") { call ->
        val survey = visibleSurvey(call.store, call.string("surveyId"))
            ?: return@query jsonOf("ok" to false, "code" to "SURVEY_NOT_FOUND")
        val groups = surveyGroups(survey)
        val questions = groups.flatMap { it.items }.filter { it.isQuestion() }
        jsonOf(
            "ok" to true,
            "survey" to jsonOf(
                "id" to survey.string("id"),
                "title" to survey.string("title").orEmpty(),
                "description" to survey.string("description").orEmpty(),
                "responseKind" to survey.responseKind(),
                "coverImageUrl" to survey.string("coverImageUrl").orEmpty(),
                "primaryColor" to survey.string("primaryColor").orEmpty(),
                "backgroundColor" to survey.string("backgroundColor").orEmpty(),
                "views" to (survey.double("views") ?: 0.0),
                "responses" to responseCount(call.store, survey),
                "publishedAt" to (survey.double("publishedAt") ?: 0.0),
                "updatedAt" to (survey.double("updatedAt") ?: survey.double("publishedAt") ?: 0.0),
            ),
            "items" to groups.flatMap { it.items },
            "groups" to groups.map { group ->
                jsonOf(
                    "id" to group.id,
                    "index" to group.index,
                    "title" to group.title,
                    "questionStart" to group.questionStart,
                    "questionEnd" to group.questionEnd,
                    "questionCount" to group.questionCount,
                    "items" to group.items,
                )
            },
            "submitSchema" to jsonOf(
                "questionCount" to questions.size,
                "requiredFieldIds" to questions.filter { it.bool("required") == true }.mapNotNull { it.string("fieldId") },
                "fieldIds" to questions.mapNotNull { it.string("fieldId") },
                "supportedQuestionTypes" to SUPPORTED_QUESTION_TYPES,
            ),
        )
    }

    // MobileSurveySubmitResult; args {surveyId, payload: [{fieldId, value}], durationMs?, sessionId?}.
    functions.mutation("mobile/native/survey/index:submitMobileSurvey") { call -> submitSurvey(call) }

    // ---- bounties

    // MobileBountyPage; args {mode, paginationOpts}.
    functions.query("mobile/native/bounty/index:listMobileBounties") { call ->
        page(call, byMode(call, visibleBounties(call.store), ::bountyRecency)) { bountyCard(it) }
    }

    // MobileBountyDetailResponse {ok, code?, bounty?}; args {bountyId}. Signed out: nothing is "mine".
    functions.query("mobile/native/bounty/index:getMobileBountyDetail") { call ->
        val bounty = call.string("bountyId")?.let { call.store.table(BOUNTIES).get(it) }
            ?: return@query jsonOf("ok" to false, "code" to "BOUNTY_NOT_FOUND")
        val me = call.userId
        val myTake = me?.let { userId -> takeOf(call.store, bounty, userId) }
        val deadlineAt = bounty.double("deadlineAt") ?: 0.0
        jsonOf(
            "ok" to true,
            "bounty" to jsonOf(
                "id" to bounty.string("id"),
                "title" to bounty.string("title").orEmpty(),
                "description" to bounty.string("description").orEmpty(),
                "content" to bounty.string("content").orEmpty(),
                "kind" to bounty.string("kind").orEmpty(),
                "status" to bounty.string("status").orEmpty(),
                "visibility" to (bounty.string("visibility") ?: "public"),
                "rewardC" to (bounty.double("rewardC") ?: 0.0),
                "reward" to rewardLabel(bounty),
                "allowMultipleSubmissions" to (bounty.bool("allowMultipleSubmissions") == true),
                "deadlineAt" to deadlineAt,
                "deadlineLabel" to deadlineLabel(deadlineAt),
                "expired" to isExpired(bounty),
                "ownedByMe" to (me != null && bounty.string("ownerId") == me),
                "taken" to (myTake != null),
                "takeStatus" to myTake?.string("status"),
                "references" to (bounty.array("references") ?: JsonArray(emptyList())).mapNotNull { ref ->
                    (ref as? JsonObject)?.let { jsonOf("label" to it.string("label").orEmpty(), "url" to it.string("url").orEmpty()) }
                },
                "createdAt" to (bounty.double("createdAt") ?: 0.0),
                "updatedAt" to bountyRecency(bounty),
            ),
        )
    }

    // MobileBountyTakeResult {ok, code?, takeId?, status?, message?}; args {bountyId}.
    functions.mutation("mobile/native/bounty/index:takeMobileBounty") { call ->
        val user = call.requireUser()
        val userId = user.string("id")!!
        val bounties = call.store.table(BOUNTIES)
        val bounty = call.string("bountyId")?.let { bounties.get(it) }
            ?: return@mutation takeRefused("BOUNTY_NOT_FOUND", "任务不存在")
        when {
            bounty.string("ownerId") == userId -> return@mutation takeRefused("OWNER_CANNOT_TAKE", "不能领取自己发布的任务")
            isExpired(bounty) -> return@mutation takeRefused("BOUNTY_EXPIRED", "任务已截止")
            takeOf(call.store, bounty, userId) != null -> return@mutation takeRefused("BOUNTY_NOT_OPEN", "你已领取该任务")
            bounty.string("status") != "open" -> return@mutation takeRefused("BOUNTY_NOT_OPEN", "任务当前不可领取")
        }
        val now = System.currentTimeMillis().toDouble()
        val take = call.store.table(BOUNTY_TAKES).insert(
            jsonOf("bountyId" to bounty.string("id"), "userId" to userId, "status" to "taken", "createdAt" to now),
        )
        bounties.patch(bounty.string("id")!!, "updatedAt" to now)
        jsonOf("ok" to true, "takeId" to take.string("id"), "status" to bounty.string("status"), "message" to "领取成功")
    }

    // ---- market listings

    // MobileMarketPage; args {mode, paginationOpts}.
    functions.query("mobile/native/market/index:listMobileMarketListings") { call ->
        page(call, byMode(call, visibleListings(call.store), ::listingRecency)) { marketCard(call.store, it) }
    }

    // MobileMarketDetailResponse {ok, code?, listing?}; args {listingId}.
    functions.query("mobile/native/market/index:getMobileMarketListingDetail") { call ->
        val listing = visibleListing(call.store, call.string("listingId"))
            ?: return@query jsonOf("ok" to false, "code" to "MARKET_LISTING_NOT_FOUND")
        val seller = sellerSpace(call.store, listing)
        val feeEnabled = listing.bool("feeEnabled") == true
        val feeCents = listing.double("feeCents") ?: 0.0
        val feeLabel = listing.string("feeLabel") ?: "运费"
        jsonOf(
            "ok" to true,
            "listing" to jsonOf(
                "id" to listing.string("id"),
                "productId" to listing.string("productId").orEmpty(),
                "title" to listing.string("title").orEmpty(),
                "subtitle" to listing.string("subtitle").orEmpty(),
                "description" to listing.string("description").orEmpty(),
                "cover" to listing.string("cover").orEmpty(),
                "images" to (listing.array("images") ?: JsonArray(emptyList())),
                "kind" to listing.string("kind").orEmpty(),
                "kindLabel" to listing.string("kindLabel").orEmpty(),
                "priceCents" to listing.priceCents(),
                "currency" to listing.currency(),
                "price" to money(listing.priceCents(), listing.currency()),
                "feeEnabled" to feeEnabled,
                "feeCents" to feeCents,
                "feeLabel" to feeLabel,
                "feeText" to if (feeEnabled) "$feeLabel ${money(feeCents, listing.currency())}" else "",
                "allowMultiQuantity" to (listing.bool("allowMultiQuantity") == true),
                "needsShippingAddress" to (listing.bool("needsShippingAddress") == true),
                "stockMode" to listing.stockMode(),
                "stockCount" to listing.double("stockCount"),
                "sellerSpace" to seller,
                "platformFeatured" to (listing.bool("featured") == true),
                "createdAt" to (listing.double("createdAt") ?: 0.0),
                "updatedAt" to listingRecency(listing),
            ),
        )
    }

    // ---- market orders (the caller's own)

    // MobileMarketPurchaseStatusResponse; args {outTradeNo}. Another user's order is not found.
    functions.query("mobile/native/purchase/market:getAppMarketOrderStatus") { call ->
        val userId = call.requireUser().string("id")
        val outTradeNo = call.string("outTradeNo").orEmpty()
        val order = call.store.table(ORDERS).first { it.string("outTradeNo") == outTradeNo && it.string("userId") == userId }
            ?: return@query jsonOf("ok" to true, "found" to false, "outTradeNo" to outTradeNo)
        val fulfillment = order.obj("fulfillment")
        jsonOf(
            "ok" to true,
            "found" to true,
            "orderId" to order.string("id"),
            "outTradeNo" to order.string("outTradeNo").orEmpty(),
            "status" to order.string("status").orEmpty(),
            "listingId" to order.string("listingId").orEmpty(),
            "title" to order.string("title").orEmpty(),
            "cover" to order.string("cover"),
            "quantity" to (order.double("quantity") ?: 1.0),
            "amountMinor" to (order.double("totalPriceCents") ?: 0.0),
            "currency" to order.currency(),
            "paymentProvider" to order.string("paymentProvider"),
            "paymentChannel" to order.string("paymentChannel"),
            "providerTransactionId" to order.string("providerTransactionId"),
            "dueAt" to order.double("dueAt"),
            "paidAt" to order.double("paidAt"),
            "createdAt" to order.double("createdAt"),
            "updatedAt" to order.double("updatedAt"),
            "fulfillmentStatus" to fulfillment?.string("status"),
            "deliveryKind" to (fulfillment?.string("deliveryKind") ?: order.string("deliveryKind")),
        )
    }

    // MobileMarketOrderListResponse {ok, items, pagination}; args {offset, limit}; newest first.
    functions.query("mobile/native/purchase/market:listMyMarketOrders") { call ->
        val userId = call.requireUser().string("id")
        val offset = (call.double("offset") ?: 0.0).toInt().coerceAtLeast(0)
        val limit = (call.double("limit") ?: 12.0).toInt().coerceIn(1, 100)
        val mine = call.store.table(ORDERS).find { it.string("userId") == userId }
            .sortedByDescending { it.double("createdAt") ?: 0.0 }
        val end = minOf(offset + limit, mine.size)
        val hasMore = end < mine.size
        jsonOf(
            "ok" to true,
            "items" to mine.subList(minOf(offset, mine.size), end).map { orderCard(it) },
            "pagination" to jsonOf(
                "offset" to offset,
                "limit" to limit,
                "nextOffset" to if (hasMore) end else null,
                "hasMore" to hasMore,
            ),
        )
    }

    // MobileMarketOrderDetailResponse {ok, order?, code?}; args {orderId}.
    functions.query("mobile/native/purchase/market:getMyMarketOrderDetail") { call ->
        val userId = call.requireUser().string("id")
        val order = call.string("orderId")?.let { call.store.table(ORDERS).get(it) }
            ?.takeIf { it.string("userId") == userId }
            ?: return@query jsonOf("ok" to false, "code" to "ORDER_NOT_FOUND")
        jsonOf("ok" to true, "order" to orderDetail(call.store, order))
    }
}

/** Registers through [registry] with replies whose whole numbers read as integers (1735689600000, not 1.7356896E12). */
private class WholeNumbers(private val registry: FunctionRegistry) {
    fun query(name: String, body: (FunctionCall) -> JsonElement) = registry.query(name) { wholeNumbers(body(it)) }
    fun mutation(name: String, body: (FunctionCall) -> JsonElement) = registry.mutation(name) { wholeNumbers(body(it)) }
}

private fun wholeNumbers(value: JsonElement): JsonElement = when (value) {
    is JsonObject -> JsonObject(value.mapValues { wholeNumbers(it.value) })
    is JsonArray -> JsonArray(value.map(::wholeNumbers))
    is JsonPrimitive -> {
        val number = value.takeUnless { it.isString }?.doubleOrNull
        if (number != null && number == Math.floor(number) && Math.abs(number) < 1e15 && value.content.any { it == '.' || it == 'E' }) {
            JsonPrimitive(number.toLong())
        } else {
            value
        }
    }
}

// ---- the site's market create-order endpoint

/**
 * POST /api/pay/wechat/market/app/create-order, "Authorization: Bearer <accessToken>",
 * body {listingId, quantity?, shippingInfo? {receiverName, receiverPhone, regionText, addressLine1,
 * postalCode?}, buyerNote?} ->
 *   200 {ok:true, purchase:{orderId, outTradeNo, listingId, title, amountMinor, currency, quantity,
 *        reused:false}, payment:{appId, partnerId, prepayId, packageValue, package, nonceStr,
 *        timeStamp, sign}}
 *   or {ok:false, code, message} with 401 APP_NOT_AUTHENTICATED, 400 INVALID_REQUEST,
 *   404 MARKET_LISTING_NOT_FOUND, 400 INVALID_MARKET_QUANTITY, 409 MARKET_STOCK_NOT_ENOUGH,
 *   400 SHIPPING_ADDRESS_REQUIRED.
 * The pay parameters are well formed but name no real merchant: the WeChat SDK is the only thing
 * that could pay, and there is none here.
 */
class MarketPayEndpoint(private val store: Store) {
    fun install(routes: Routes) {
        routes.add("POST", CREATE_ORDER_PATH, ::createOrder)
    }

    private fun createOrder(request: Request): Response = store.locked {
        val user = store.userForToken(request.bearerToken)
            ?: return@locked failure(401, "APP_NOT_AUTHENTICATED", "请先登录")
        val body = request.jsonObject() ?: return@locked failure(400, "INVALID_REQUEST", "请求格式错误")
        val listing = visibleListing(store, body.string("listingId"))
            ?: return@locked failure(404, "MARKET_LISTING_NOT_FOUND", "单品不存在或已下架")
        val quantity = when (val raw = body["quantity"]) {
            null, JsonNull -> 1.0
            else -> (raw as? JsonPrimitive)?.doubleOrNull
        }
        if (quantity == null || quantity < 1 || quantity != Math.floor(quantity) ||
            (quantity > 1 && listing.bool("allowMultiQuantity") != true)
        ) {
            return@locked failure(400, "INVALID_MARKET_QUANTITY", "购买数量不正确")
        }
        if (listing.stockMode() != "unlimited" && quantity > (listing.double("stockCount") ?: 0.0)) {
            return@locked failure(409, "MARKET_STOCK_NOT_ENOUGH", "商品库存不足")
        }
        val shipping = body.obj("shippingInfo")?.let { info ->
            jsonOf(
                "receiverName" to info.string("receiverName")?.trim().orEmpty(),
                "receiverPhone" to info.string("receiverPhone")?.trim().orEmpty(),
                "regionText" to info.string("regionText")?.trim().orEmpty(),
                "addressLine1" to info.string("addressLine1")?.trim().orEmpty(),
                "postalCode" to info.string("postalCode")?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
        if (listing.bool("needsShippingAddress") == true &&
            (shipping == null || listOf("receiverName", "receiverPhone", "regionText", "addressLine1").any { shipping.string(it).isNullOrEmpty() })
        ) {
            return@locked failure(400, "SHIPPING_ADDRESS_REQUIRED", "请完整填写收货信息")
        }

        val now = System.currentTimeMillis()
        val unit = listing.priceCents()
        val feeEnabled = listing.bool("feeEnabled") == true
        val fee = if (feeEnabled) listing.double("feeCents") ?: 0.0 else 0.0
        val total = unit * quantity + fee
        val outTradeNo = "MK" + now + store.randomDigits(6)
        // In WeChat Pay the prepay id is returned by WeChat's order API. Here it is made locally
        // from a random token, so WeChat knows nothing of it.
        val prepayId = "wx" + store.randomToken("prepay").substringAfter('_')
        val order = store.table(ORDERS).insert(
            jsonOf(
                "outTradeNo" to outTradeNo,
                "userId" to user.string("id"),
                "listingId" to listing.string("id"),
                "productId" to listing.string("productId").orEmpty(),
                "sellerSpaceId" to sellerSpace(store, listing).string("id"),
                "title" to listing.string("title").orEmpty(),
                "subtitle" to listing.string("subtitle"),
                "cover" to listing.string("cover"),
                "kind" to listing.string("kind").orEmpty(),
                "quantity" to quantity,
                "unitPriceCents" to unit,
                "feeEnabled" to feeEnabled,
                "feeKind" to if (feeEnabled) listing.string("feeKind") else null,
                "feeCents" to if (feeEnabled) fee else null,
                "feeLabel" to if (feeEnabled) (listing.string("feeLabel") ?: "运费") else null,
                "totalPriceCents" to total,
                "currency" to listing.currency(),
                "status" to "pending",
                "shippingInfo" to shipping,
                "buyerNote" to body.string("buyerNote")?.trim()?.takeIf { it.isNotEmpty() },
                "paymentProvider" to "wechat",
                "paymentChannel" to "app",
                "prepayId" to prepayId,
                "deliveryKind" to listing.string("deliveryKind"),
                "dueAt" to now + ORDER_PAY_WINDOW_MS,
                "createdAt" to now,
                "updatedAt" to now,
            ),
        )
        val nonce = store.randomToken("n").substringAfter('_')
        val timeStamp = (now / 1000).toString()
        val packageValue = "Sign=WXPay"
        // WeChat Pay signs app pay parameters with the merchant's key: an RSA signature in its v3
        // API, or MD5 or HMAC-SHA256 over sorted key=value pairs in v2. This stub instead takes an
        // unkeyed SHA-256 hex digest of the app id, time stamp, nonce, prepay id and package
        // value, joined by newlines with none at the end.
        val sign = sha256Hex(listOf(WECHAT_APP_ID, timeStamp, nonce, prepayId, packageValue).joinToString("\n"))
        jsonResponse(
            200,
            wholeNumbers(jsonOf(
                "ok" to true,
                "purchase" to jsonOf(
                    "orderId" to order.string("id"),
                    "outTradeNo" to outTradeNo,
                    "listingId" to listing.string("id"),
                    "title" to order.string("title").orEmpty(),
                    "amountMinor" to total,
                    "currency" to order.currency(),
                    "quantity" to quantity,
                    "reused" to false,
                ),
                "payment" to jsonOf(
                    "appId" to WECHAT_APP_ID,
                    "partnerId" to WECHAT_PARTNER_ID,
                    "prepayId" to prepayId,
                    "packageValue" to packageValue,
                    "package" to packageValue,
                    "nonceStr" to nonce,
                    "timeStamp" to timeStamp,
                    "sign" to sign,
                ),
            )),
        )
    }

    private fun failure(status: Int, code: String, message: String): Response =
        jsonResponse(status, jsonOf("ok" to false, "code" to code, "message" to message))

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    companion object {
        const val CREATE_ORDER_PATH = "/api/pay/wechat/market/app/create-order"
        const val WECHAT_APP_ID = "wx0000000000000000"
        const val WECHAT_PARTNER_ID = "1900000000"
    }
}

// ---- surveys

private class SurveyGroup(
    val id: String,
    val index: Int,
    val title: String,
    val questionStart: Int,
    val questionEnd: Int,
    val questionCount: Int,
    val items: List<JsonObject>,
)

private fun JsonObject.isQuestion(): Boolean = string("kind") == "question"

private fun JsonObject.responseKind(): String = string("responseKind") ?: "survey"

private fun visibleSurveys(store: Store): List<JsonObject> =
    store.table(SURVEYS).find { (it.string("status") ?: "published") == "published" }

private fun visibleSurvey(store: Store, id: String?): JsonObject? =
    id?.let { store.table(SURVEYS).get(it) }?.takeIf { (it.string("status") ?: "published") == "published" }

private fun surveyRecency(survey: JsonObject): Double =
    survey.double("updatedAt") ?: survey.double("publishedAt") ?: 0.0

private fun responseCount(store: Store, survey: JsonObject): Int {
    val id = survey.string("id")
    return store.table(SURVEY_RESPONSES).find { it.string("surveyId") == id }.size
}

/** The survey's groups with their question numbering (1-based, counting questions only). */
private fun surveyGroups(survey: JsonObject): List<SurveyGroup> {
    var asked = 0
    return (survey.array("groups") ?: JsonArray(emptyList())).mapNotNull { it as? JsonObject }.mapIndexed { index, group ->
        val items = (group.array("items") ?: JsonArray(emptyList())).mapNotNull { it as? JsonObject }
        val count = items.count { it.isQuestion() }
        val start = asked + 1
        asked += count
        SurveyGroup(
            id = group.string("id") ?: "group_${index + 1}",
            index = index,
            title = group.string("title").orEmpty(),
            questionStart = if (count == 0) 0 else start,
            questionEnd = if (count == 0) 0 else asked,
            questionCount = count,
            items = items,
        )
    }
}

private fun surveyCard(store: Store, survey: JsonObject): JsonObject = jsonOf(
    "id" to survey.string("id"),
    "title" to survey.string("title").orEmpty(),
    "description" to survey.string("description").orEmpty(),
    "coverImageUrl" to survey.string("coverImageUrl").orEmpty(),
    "responseKind" to survey.responseKind(),
    "views" to (survey.double("views") ?: 0.0),
    "responses" to responseCount(store, survey),
    "publishedAt" to (survey.double("publishedAt") ?: 0.0),
    "updatedAt" to surveyRecency(survey),
    "featured" to (survey.bool("featured") == true),
)

private fun isBlankAnswer(value: JsonElement?): Boolean = when (value) {
    null, JsonNull -> true
    is JsonPrimitive -> value.isString && value.content.isBlank()
    is JsonArray -> value.isEmpty()
    is JsonObject -> value.isEmpty()
}

/** Whether [value] is an answer the question [item] can take (a blank answer is checked elsewhere). */
private fun isValidAnswer(item: JsonObject, value: JsonElement): Boolean {
    val optionValues = (item.array("options") ?: JsonArray(emptyList())).mapNotNull { (it as? JsonObject)?.string("value") }.toSet()
    val primitive = value as? JsonPrimitive
    fun number(): Double? = primitive?.takeUnless { it.isString }?.doubleOrNull
    return when (item.string("type")) {
        "singleChoice" -> primitive != null && primitive.isString && primitive.content in optionValues
        "multipleChoice" -> value is JsonArray && value.all { (it as? JsonPrimitive)?.let { p -> p.isString && p.content in optionValues } == true }
        "shortText", "longText" -> primitive != null && primitive.isString
        "boolean" -> primitive != null && !primitive.isString && primitive.booleanOrNull != null
        "rating" -> {
            val n = number() ?: return false
            val rating = item.obj("rating")
            val min = rating?.double("min") ?: 1.0
            val max = rating?.double("max") ?: item.double("ratingScale") ?: 5.0
            n in min..max
        }
        "number" -> {
            val n = number() ?: return false
            (item.double("min")?.let { n >= it } ?: true) && (item.double("max")?.let { n <= it } ?: true)
        }
        else -> true
    }
}

private fun submitSurvey(call: FunctionCall): JsonObject {
    val user = call.requireUser()
    val survey = visibleSurvey(call.store, call.string("surveyId"))
        ?: return jsonOf("ok" to false, "code" to "SURVEY_NOT_FOUND", "message" to "调查不存在")
    val questions = surveyGroups(survey).flatMap { it.items }.filter { it.isQuestion() && it.string("fieldId") != null }
        .associateBy { it.string("fieldId")!! }
    val given = LinkedHashMap<String, JsonElement>()
    (call.array("payload") ?: JsonArray(emptyList())).forEach { entry ->
        val answer = entry as? JsonObject ?: return@forEach
        val fieldId = answer.string("fieldId") ?: return@forEach
        if (fieldId in questions) given[fieldId] = answer["value"] ?: JsonNull
    }
    val missing = questions.filter { (fieldId, item) -> item.bool("required") == true && isBlankAnswer(given[fieldId]) }.keys.toList()
    if (missing.isNotEmpty()) {
        return jsonOf(
            "ok" to false,
            "code" to "MISSING_REQUIRED_FIELDS",
            "message" to "还有必填题目未完成",
            "missingFieldIds" to missing,
        )
    }
    val answers = given.filterValues { !isBlankAnswer(it) }
    val invalid = answers.filter { (fieldId, value) -> !isValidAnswer(questions.getValue(fieldId), value) }.keys.toList()
    if (invalid.isNotEmpty()) {
        return jsonOf("ok" to false, "code" to "INVALID_FIELD_VALUE", "message" to "答案不符合题目要求", "missingFieldIds" to invalid)
    }
    val response = call.store.table(SURVEY_RESPONSES).insert(
        jsonOf(
            "surveyId" to survey.string("id"),
            "userId" to user.string("id"),
            "answers" to JsonObject(answers),
            "durationMs" to call.double("durationMs"),
            "sessionId" to call.string("sessionId"),
            "createdAt" to System.currentTimeMillis(),
        ),
    )
    return jsonOf(
        "ok" to true,
        "responseId" to response.string("id"),
        "responseKind" to survey.responseKind(),
        "message" to "提交成功",
    )
}

// ---- bounties

private fun visibleBounties(store: Store): List<JsonObject> =
    store.table(BOUNTIES).find { (it.string("visibility") ?: "public") == "public" }

private fun bountyRecency(bounty: JsonObject): Double =
    bounty.double("updatedAt") ?: bounty.double("createdAt") ?: 0.0

private fun isExpired(bounty: JsonObject): Boolean {
    val deadlineAt = bounty.double("deadlineAt") ?: 0.0
    return deadlineAt > 0 && System.currentTimeMillis() >= deadlineAt
}

private val DEADLINE_FORMAT: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"))

private fun deadlineLabel(deadlineAt: Double): String =
    if (deadlineAt > 0) DEADLINE_FORMAT.format(Instant.ofEpochMilli(deadlineAt.toLong())) else ""

/** Whole amounts drop the fraction, as the app shows credits: "200 C", "12.5 C". */
private fun rewardLabel(bounty: JsonObject): String {
    val reward = bounty.double("rewardC") ?: 0.0
    if (reward <= 0) return ""
    val amount = if (reward == Math.floor(reward)) reward.toLong().toString() else reward.toString()
    return "$amount C"
}

private fun takeOf(store: Store, bounty: JsonObject, userId: String): JsonObject? {
    val id = bounty.string("id")
    return store.table(BOUNTY_TAKES).first { it.string("bountyId") == id && it.string("userId") == userId }
}

private fun takeRefused(code: String, message: String): JsonObject =
    jsonOf("ok" to false, "code" to code, "message" to message)

private fun bountyCard(bounty: JsonObject): JsonObject {
    val deadlineAt = bounty.double("deadlineAt") ?: 0.0
    return jsonOf(
        "id" to bounty.string("id"),
        "title" to bounty.string("title").orEmpty(),
        "description" to bounty.string("description").orEmpty(),
        "cover" to bounty.string("cover").orEmpty(),
        "kind" to bounty.string("kind").orEmpty(),
        "status" to bounty.string("status").orEmpty(),
        "rewardC" to (bounty.double("rewardC") ?: 0.0),
        "reward" to rewardLabel(bounty),
        "deadlineAt" to deadlineAt,
        "deadlineLabel" to deadlineLabel(deadlineAt),
        "expired" to isExpired(bounty),
        "allowMultipleSubmissions" to (bounty.bool("allowMultipleSubmissions") == true),
        "updatedAt" to bountyRecency(bounty),
        "featured" to (bounty.bool("featured") == true),
    )
}

// ---- market

private fun isActiveListing(listing: JsonObject): Boolean = (listing.string("status") ?: "active") == "active"

private fun visibleListings(store: Store): List<JsonObject> = store.table(LISTINGS).find(::isActiveListing)

private fun visibleListing(store: Store, id: String?): JsonObject? =
    id?.let { store.table(LISTINGS).get(it) }?.takeIf(::isActiveListing)

private fun listingRecency(listing: JsonObject): Double =
    listing.double("updatedAt") ?: listing.double("createdAt") ?: 0.0

private fun JsonObject.priceCents(): Double = double("priceCents") ?: 0.0

private fun JsonObject.currency(): String = string("currency") ?: "CNY"

private fun JsonObject.stockMode(): String = string("stockMode") ?: "unlimited"

/** "¥12.50" for CNY cents; other currencies by their code. */
private fun money(cents: Double, currency: String): String {
    val amount = "%.2f".format(cents / 100.0)
    return if (currency == "CNY") "¥$amount" else "$currency $amount"
}

/** The seller as {id, number, name, avatarUrl, description}: its "spaces" document, else the listing's snapshot. */
private fun sellerSpace(store: Store, listing: JsonObject): JsonObject {
    val snapshot = listing.obj("sellerSpace") ?: JsonObject(emptyMap())
    val id = snapshot.string("id") ?: listing.string("sellerSpaceId").orEmpty()
    val space = store.table("spaces").get(id)
    fun field(key: String): String? = space?.string(key) ?: snapshot.string(key)
    return jsonOf(
        "id" to id,
        "number" to (space?.double("number") ?: snapshot.double("number") ?: 0.0),
        "name" to field("name").orEmpty(),
        "avatarUrl" to field("avatarUrl"),
        "description" to field("description"),
    )
}

private fun marketCard(store: Store, listing: JsonObject): JsonObject {
    val seller = sellerSpace(store, listing)
    return jsonOf(
        "id" to listing.string("id"),
        "productId" to listing.string("productId").orEmpty(),
        "sellerSpaceId" to seller.string("id"),
        "title" to listing.string("title").orEmpty(),
        "subtitle" to listing.string("subtitle").orEmpty(),
        "cover" to listing.string("cover").orEmpty(),
        "kind" to listing.string("kind").orEmpty(),
        "kindLabel" to listing.string("kindLabel").orEmpty(),
        "priceCents" to listing.priceCents(),
        "currency" to listing.currency(),
        "price" to money(listing.priceCents(), listing.currency()),
        "stockMode" to listing.stockMode(),
        "stockCount" to listing.double("stockCount"),
        "sellerSpace" to jsonOf(
            "id" to seller.string("id"),
            "number" to seller.double("number"),
            "name" to seller.string("name"),
            "avatarUrl" to seller.string("avatarUrl"),
        ),
        "updatedAt" to listingRecency(listing),
        "featured" to (listing.bool("featured") == true),
    )
}

private fun orderStatusLabel(status: String): String = when (status) {
    "pending" -> "待支付"
    "paid" -> "已支付"
    "cancelled" -> "已取消"
    "refunded" -> "已退款"
    else -> status
}

private fun orderCard(order: JsonObject): JsonObject {
    val status = order.string("status").orEmpty()
    val fulfillment = order.obj("fulfillment")
    return jsonOf(
        "id" to order.string("id"),
        "listingId" to order.string("listingId").orEmpty(),
        "title" to order.string("title").orEmpty(),
        "subtitle" to order.string("subtitle"),
        "cover" to order.string("cover"),
        "kind" to order.string("kind").orEmpty(),
        "quantity" to (order.double("quantity") ?: 1.0),
        "totalPriceCents" to (order.double("totalPriceCents") ?: 0.0),
        "currency" to order.currency(),
        "totalPrice" to money(order.double("totalPriceCents") ?: 0.0, order.currency()),
        "status" to status,
        "statusLabel" to orderStatusLabel(status),
        "fulfillmentStatus" to fulfillment?.string("status"),
        "deliveryKind" to (fulfillment?.string("deliveryKind") ?: order.string("deliveryKind")),
        "outTradeNo" to order.string("outTradeNo").orEmpty(),
        "dueAt" to order.double("dueAt"),
        "paidAt" to order.double("paidAt"),
        "createdAt" to (order.double("createdAt") ?: 0.0),
        "updatedAt" to (order.double("updatedAt") ?: 0.0),
    )
}

private fun orderDetail(store: Store, order: JsonObject): JsonObject {
    val status = order.string("status").orEmpty()
    val listing = order.string("listingId")?.let { store.table(LISTINGS).get(it) }
    val seller = listing?.let { sellerSpace(store, it) }
    val shipping = order.obj("shippingInfo")
    val fulfillment = order.obj("fulfillment")
    return jsonOf(
        "id" to order.string("id"),
        "listingId" to order.string("listingId").orEmpty(),
        "productId" to order.string("productId").orEmpty(),
        "sellerSpaceId" to order.string("sellerSpaceId").orEmpty(),
        "title" to order.string("title").orEmpty(),
        "subtitle" to order.string("subtitle"),
        "cover" to order.string("cover"),
        "kind" to order.string("kind").orEmpty(),
        "quantity" to (order.double("quantity") ?: 1.0),
        "unitPriceCents" to (order.double("unitPriceCents") ?: 0.0),
        "totalPriceCents" to (order.double("totalPriceCents") ?: 0.0),
        "currency" to order.currency(),
        "totalPrice" to money(order.double("totalPriceCents") ?: 0.0, order.currency()),
        "feeEnabled" to (order.bool("feeEnabled") == true),
        "feeKind" to order.string("feeKind"),
        "feeCents" to order.double("feeCents"),
        "feeLabel" to order.string("feeLabel"),
        "additionFeeKind" to order.string("additionFeeKind"),
        "additionFeeCents" to order.double("additionFeeCents"),
        "status" to status,
        "statusLabel" to orderStatusLabel(status),
        "shippingInfo" to shipping?.let {
            jsonOf(
                "receiverName" to it.string("receiverName").orEmpty(),
                "receiverPhone" to it.string("receiverPhone").orEmpty(),
                "regionText" to it.string("regionText").orEmpty(),
                "addressLine1" to it.string("addressLine1").orEmpty(),
                "postalCode" to it.string("postalCode"),
            )
        },
        "buyerNote" to order.string("buyerNote"),
        "outTradeNo" to order.string("outTradeNo"),
        "paymentProvider" to order.string("paymentProvider"),
        "paymentChannel" to order.string("paymentChannel"),
        "providerTransactionId" to order.string("providerTransactionId"),
        "dueAt" to order.double("dueAt"),
        "paidAt" to order.double("paidAt"),
        "createdAt" to (order.double("createdAt") ?: 0.0),
        "updatedAt" to (order.double("updatedAt") ?: 0.0),
        "sellerSpace" to seller?.let {
            jsonOf("id" to it.string("id"), "name" to it.string("name"), "number" to it.double("number"), "avatarUrl" to it.string("avatarUrl"))
        },
        "fulfillment" to fulfillment?.let {
            jsonOf(
                "status" to it.string("status"),
                "deliveryKind" to (it.string("deliveryKind") ?: order.string("deliveryKind")),
                "sellerMessage" to it.string("sellerMessage"),
                "deliveryTrackingCompany" to it.string("deliveryTrackingCompany"),
                "deliveryTrackingNo" to it.string("deliveryTrackingNo"),
                "deliveryTrackingUrl" to it.string("deliveryTrackingUrl"),
                "deliveryContent" to it.string("deliveryContent"),
                "shippedAt" to it.double("shippedAt"),
                "receivedAt" to it.double("receivedAt"),
                "completedAt" to it.double("completedAt"),
                "updatedAt" to it.double("updatedAt"),
            )
        },
    )
}

// ---- lists

/** "latest": every item; otherwise ("featured", the app's default): featured items only; newest first. */
private fun byMode(call: FunctionCall, docs: List<JsonObject>, recency: (JsonObject) -> Double): List<JsonObject> {
    val chosen = if (call.string("mode") == "latest") docs else docs.filter { it.bool("featured") == true }
    return chosen.sortedByDescending(recency)
}

/** {page, isDone, continueCursor} over [docs]; the cursor is the offset of the next page. */
private fun page(call: FunctionCall, docs: List<JsonObject>, card: (JsonObject) -> JsonObject): JsonObject {
    val opts = call.obj("paginationOpts")
    val numItems = (opts?.double("numItems") ?: 12.0).toInt().coerceIn(1, 100)
    val start = (opts?.string("cursor")?.toIntOrNull() ?: 0).coerceIn(0, docs.size)
    val end = minOf(start + numItems, docs.size)
    return jsonOf(
        "page" to docs.subList(start, end).map(card),
        "isDone" to (end >= docs.size),
        "continueCursor" to end.toString(),
    )
}
