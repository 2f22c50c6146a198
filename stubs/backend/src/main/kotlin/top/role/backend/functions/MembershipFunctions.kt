/*
 * Part of the stand-in for the app's servers (DESIGN §4): buying a space's membership - the Convex
 * functions the membership screen reads and the site's WeChat Pay order endpoint it posts to.
 *
 * Convex:
 *   query mobile/native/purchase/membership:getAppSpaceMembershipPage {spaceId}
 *         -> {ok, space, membership, viewer} | {ok:false, code:"SPACE_NOT_FOUND"}   (a guest sees viewer all false)
 *   query mobile/native/purchase/membership:getAppMembershipPurchaseStatus {outTradeNo}
 *         -> {ok, found, status, ...}   (found only for the caller's own order)
 * Site (Authorization: Bearer <accessToken>):
 *   POST /api/pay/wechat/membership/app/create-order {spaceId, planKey} -> {ok, purchase, payment}
 *   failures: {ok:false, code, message} with 400/401/404: SPACE_NOT_FOUND, MEMBERSHIP_NOT_ENABLED,
 *   ALREADY_SPACE_MANAGER, ALREADY_PERMANENT_MEMBER, PLAN_NOT_FOUND, INVALID_PLAN_PRICE.
 *
 * Tables:
 *   "spaces" (shared with discover and the space pages; {id, name, ...}). Fields read here:
 *            name, number?, description?, avatarUrl?, ownerId?, adminIds? (list of user ids),
 *            and this area's own: membershipEnabled? (Boolean), membershipDescription?,
 *            membershipMonthlyPriceCents? (the monthly base price in fen).
 *            A space's managers are its ownerId and adminIds.
 *   "membershipPlans" a space's plans, in order of "sortOrder" (then insertion):
 *            {id, spaceId, key, label, months, factorBps (10000 = the base price), totalPriceCents?
 *             (default round(monthlyPriceCents * months * factorBps / 10000)), currency? ("CNY"),
 *             sortOrder?, enabled? (default true)}.
 *   "spaceMembers" one membership: {id, spaceId, userId, activeUntil? (epoch ms), permanent?
 *            (Boolean), createdAt, updatedAt}. A member has permanent = true or activeUntil > now
 *            (activeSpaceMember below; other areas may use it).
 *   "membershipPurchases" one order: {id (= billingIntentId), userId, spaceId, spaceName,
 *            outTradeNo, status ("pending" | "paid" | "settled" | "failed" | "canceled"), planKey,
 *            planLabel, months, factorBps, totalPriceCents, amountMinor, currency, paymentProvider
 *            "wechat", paymentChannel "app", prepayId, dueAt, createdAt, updatedAt, paidAt?,
 *            settledAt?, failedAt?, failureCode?}.
 *
 * Paying: as for credits (CreditFunctions.kt): a test sets an order's "status" to "paid" and the
 * next read settles it: the buyer's spaceMembers document gets activeUntil extended by the plan's
 * months (from now, or from the current activeUntil when that is later) and the order becomes
 * "settled".
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import top.role.backend.FunctionRegistry
import top.role.backend.Request
import top.role.backend.Response
import top.role.backend.Routes
import top.role.backend.Store
import top.role.backend.WechatPay
import top.role.backend.array
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.jsonResponse
import top.role.backend.long
import top.role.backend.string
import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.roundToLong

private const val SPACES = "spaces"
private const val MEMBERSHIP_PLANS = "membershipPlans"
private const val SPACE_MEMBERS = "spaceMembers"
private const val MEMBERSHIP_PURCHASES = "membershipPurchases"

fun registerMembershipFunctions(functions: FunctionRegistry) {
    // MobileMembershipPageResponse.
    functions.query("mobile/native/purchase/membership:getAppSpaceMembershipPage") { call ->
        settlePaidPurchases(call.store)
        val spaceId = call.requireString("spaceId")
        val space = call.store.table(SPACES).get(spaceId)
            ?: return@query jsonOf("ok" to false, "code" to "SPACE_NOT_FOUND")
        val userId = call.userId
        val member = userId?.let { spaceMember(call.store, spaceId, it) }
        val monthly = space.long("membershipMonthlyPriceCents") ?: 0L
        jsonOf(
            "ok" to true,
            "space" to jsonOf(
                "id" to spaceId,
                "number" to space.double("number"),
                "name" to space.string("name").orEmpty(),
                "description" to space.string("description"),
                "avatarUrl" to space.string("avatarUrl").orEmpty(),
            ),
            "membership" to jsonOf(
                "enabled" to (space.bool("membershipEnabled") == true),
                "description" to space.string("membershipDescription"),
                "monthlyBasePriceCents" to monthly,
                "plans" to membershipPlans(call.store, spaceId).map { plan ->
                    jsonOf(
                        "key" to plan.string("key").orEmpty(),
                        "label" to plan.string("label").orEmpty(),
                        "months" to (plan.long("months") ?: 0L),
                        "factorBps" to (plan.long("factorBps") ?: 10000L),
                        "totalPriceCents" to planPrice(plan, monthly),
                        "currency" to (plan.string("currency") ?: "CNY"),
                    )
                },
            ),
            "viewer" to jsonOf(
                "isManager" to (userId != null && spaceManagedBy(space, userId)),
                "isMember" to (member != null && memberActive(member)),
                "isPermanentMember" to (member?.bool("permanent") == true),
                "activeUntil" to member?.long("activeUntil"),
            ),
        )
    }

    // MobileMembershipPurchaseStatusResponse.
    functions.query("mobile/native/purchase/membership:getAppMembershipPurchaseStatus") { call ->
        val userId = call.requireUser().string("id")!!
        settlePaidPurchases(call.store)
        val outTradeNo = call.requireString("outTradeNo")
        val order = call.store.table(MEMBERSHIP_PURCHASES)
            .first { it.string("outTradeNo") == outTradeNo && it.string("userId") == userId }
            ?: return@query jsonOf("ok" to true, "found" to false, "outTradeNo" to outTradeNo)
        jsonOf(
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
            "amountMinor" to order.long("amountMinor"),
            "currency" to order.string("currency"),
            "spaceId" to order.string("spaceId"),
            "spaceName" to order.string("spaceName"),
            "planKey" to order.string("planKey"),
            "planLabel" to order.string("planLabel"),
            "months" to order.long("months"),
            "paymentProvider" to order.string("paymentProvider"),
            "paymentChannel" to order.string("paymentChannel"),
            "prepayId" to order.string("prepayId"),
        )
    }
}

/** Adds the membership payment route to the server's route table (BackendServer). */
internal fun installMembershipPaymentRoutes(routes: Routes, store: Store) {
    routes.add("POST", "/api/pay/wechat/membership/app/create-order") { request -> createMembershipOrder(store, request) }
}

private fun createMembershipOrder(store: Store, request: Request): Response {
    val body = request.jsonObject() ?: return WechatPay.badRequest()
    return store.locked {
        val user = WechatPay.caller(store, request) ?: return@locked WechatPay.notAuthenticated()
        settlePaidPurchases(store)
        val userId = user.string("id")!!
        val spaceId = body.string("spaceId")?.trim().orEmpty()
        val planKey = body.string("planKey")?.trim().orEmpty()
        val space = store.table(SPACES).get(spaceId)
            ?: return@locked WechatPay.failure(404, "SPACE_NOT_FOUND", "空间不存在")
        if (space.bool("membershipEnabled") != true) {
            return@locked WechatPay.failure(400, "MEMBERSHIP_NOT_ENABLED", "该空间未开通会员")
        }
        if (spaceManagedBy(space, userId)) {
            return@locked WechatPay.failure(400, "ALREADY_SPACE_MANAGER", "空间管理者无需购买会员")
        }
        if (spaceMember(store, spaceId, userId)?.bool("permanent") == true) {
            return@locked WechatPay.failure(400, "ALREADY_PERMANENT_MEMBER", "已是永久会员")
        }
        val plan = membershipPlans(store, spaceId).firstOrNull { it.string("key") == planKey }
            ?: return@locked WechatPay.failure(404, "PLAN_NOT_FOUND", "会员方案不存在")
        val price = planPrice(plan, space.long("membershipMonthlyPriceCents") ?: 0L)
        if (price <= 0) return@locked WechatPay.failure(400, "INVALID_PLAN_PRICE", "会员方案价格无效")
        val now = System.currentTimeMillis()
        val table = store.table(MEMBERSHIP_PURCHASES)
        val order = table.insert(
            jsonOf(
                "userId" to userId,
                "spaceId" to spaceId,
                "spaceName" to space.string("name").orEmpty(),
                "outTradeNo" to WechatPay.newOutTradeNo(store, table, "MB"),
                "status" to "pending",
                "planKey" to planKey,
                "planLabel" to plan.string("label").orEmpty(),
                "months" to (plan.long("months") ?: 0L),
                "factorBps" to (plan.long("factorBps") ?: 10000L),
                "totalPriceCents" to price,
                "amountMinor" to price,
                "currency" to (plan.string("currency") ?: "CNY"),
                "paymentProvider" to WechatPay.PROVIDER,
                "paymentChannel" to WechatPay.CHANNEL,
                "prepayId" to WechatPay.newPrepayId(store),
                "dueAt" to now + WechatPay.ORDER_TTL_MS,
                "createdAt" to now,
                "updatedAt" to now,
            ),
        )
        jsonResponse(
            200,
            jsonOf(
                "ok" to true,
                "purchase" to jsonOf(
                    "billingIntentId" to order.string("id"),
                    "outTradeNo" to order.string("outTradeNo"),
                    "amountMinor" to price,
                    "currency" to order.string("currency"),
                    "spaceId" to spaceId,
                    "spaceName" to order.string("spaceName"),
                    "plan" to jsonOf(
                        "key" to planKey,
                        "label" to order.string("planLabel"),
                        "months" to order.long("months"),
                        "factorBps" to order.long("factorBps"),
                        "totalPriceCents" to price,
                    ),
                ),
                "payment" to WechatPay.appPayParams(store, order.string("prepayId")!!),
            ),
        )
    }
}

private fun membershipPlans(store: Store, spaceId: String): List<JsonObject> =
    store.table(MEMBERSHIP_PLANS).all().withIndex()
        .filter { it.value.string("spaceId") == spaceId && it.value.bool("enabled") != false }
        .sortedWith(compareBy({ it.value.double("sortOrder") ?: Double.MAX_VALUE }, { it.index }))
        .map { it.value }

private fun planPrice(plan: JsonObject, monthlyPriceCents: Long): Long =
    plan.long("totalPriceCents")
        ?: (monthlyPriceCents * (plan.double("months") ?: 0.0) * (plan.double("factorBps") ?: 10000.0) / 10000.0).roundToLong()

/** Whether [userId] manages [space]: its ownerId or one of its adminIds. */
internal fun spaceManagedBy(space: JsonObject, userId: String): Boolean =
    space.string("ownerId") == userId ||
        space.array("adminIds")?.any { (it as? JsonPrimitive)?.contentOrNull == userId } == true

private fun spaceMember(store: Store, spaceId: String, userId: String): JsonObject? =
    store.table(SPACE_MEMBERS).first { it.string("spaceId") == spaceId && it.string("userId") == userId }

private fun memberActive(member: JsonObject): Boolean =
    member.bool("permanent") == true || (member.long("activeUntil") ?: 0L) > System.currentTimeMillis()

/** Whether [userId] is a current member of the space (permanent, or activeUntil still ahead). */
internal fun activeSpaceMember(store: Store, spaceId: String, userId: String): Boolean =
    spaceMember(store, spaceId, userId)?.let { memberActive(it) } == true

/** Settles the membership orders a test marked "paid" (called by settlePaidPurchases). */
internal fun settlePaidMemberships(store: Store, now: Long) {
    val orders = store.table(MEMBERSHIP_PURCHASES)
    val members = store.table(SPACE_MEMBERS)
    for (order in orders.find { it.string("status") == "paid" }) {
        val userId = order.string("userId") ?: continue
        val spaceId = order.string("spaceId") ?: continue
        val months = order.long("months") ?: 0L
        val current = spaceMember(store, spaceId, userId)
        val from = maxOf(now, current?.long("activeUntil") ?: 0L)
        val until = Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli()
        if (current == null) {
            members.insert(
                jsonOf(
                    "spaceId" to spaceId,
                    "userId" to userId,
                    "activeUntil" to until,
                    "permanent" to false,
                    "createdAt" to now,
                    "updatedAt" to now,
                ),
            )
        } else if (current.bool("permanent") != true) {
            members.patch(current.string("id")!!, "activeUntil" to until, "updatedAt" to now)
        }
        orders.patch(
            order.string("id")!!,
            "status" to "settled",
            "paidAt" to (order.long("paidAt") ?: now),
            "settledAt" to now,
            "updatedAt" to now,
        )
    }
}
