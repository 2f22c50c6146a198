/*
 * Part of the stand-in for the app's servers (DESIGN §4): the account area's Convex functions -
 * the account home, the phone password, reports and blocks.
 *
 *   query    mobile/native/account/get:getMobileAccountHome {} -> MobileAccountHome
 *   action   mobile/native/account/password:setupPhonePasswordMobile {password} -> MobilePasswordResult
 *   action   mobile/native/account/password:changePhonePasswordMobile {currentPassword, nextPassword}
 *            -> MobilePasswordResult
 *   mutation mobile/native/account/review:createReportMobile
 *            {targetType:"doc", targetId, reason, description?} -> {ok, reportId?, code?}
 *   mutation mobile/native/account/block:blockUserMobile {blockedUserId, sourceType?, sourceId?}
 *            -> {ok, blocked?, code?}
 *   mutation mobile/native/account/block:unblockUserMobile {blockedUserId} -> {ok, code?}
 * All need a caller (APP_NOT_AUTHENTICATED otherwise).
 *
 * Password: the users document's "password" (plain, as SiteAuth's password login compares it), so
 * a password set here is the one /api/auth/phone/password-login accepts. Rules: at least
 * PASSWORD_MIN_LENGTH characters, no space at either end. The reply is the MobilePasswordResult
 * object itself (ok, shouldLogout false; failures ok false with the code AccountPasswordViewModel
 * maps); the app's caller types it action<Result<MobilePasswordResult>> and the Convex client
 * stand-in wraps it. Setup: PASSWORD_ALREADY_SET, PHONE_REQUIRED, PASSWORD_HAS_EDGE_SPACE,
 * PASSWORD_TOO_SHORT, PHONE_ALREADY_BOUND (another account of the same phone has a password).
 * Change: CURRENT_PASSWORD_REQUIRED, PASSWORD_NOT_SET, CURRENT_PASSWORD_INCORRECT,
 * PASSWORD_HAS_EDGE_SPACE, NEXT_PASSWORD_TOO_SHORT. Sessions stay valid.
 *
 * Tables:
 *   "users"   (shared) {id, phone, name?, password?, avatarUrl?, email?, balance?, deleted?}.
 *   "reports" {id, reporterId, targetType, targetId, reason, description?, spaceId?, targetOwnerId?,
 *             status "open", createdAt}. A doc report reads the reading area's "contents" table
 *             ({id, contentType "doc", spaceId?, authorId, deleted?}) and "spaces":
 *             DOC_NOT_FOUND, SPACE_NOT_FOUND (the doc's space is gone), CANNOT_REPORT_OWN_CONTENT,
 *             DESCRIPTION_TOO_LONG (> 1000 characters), INVALID_REASON, INVALID_TARGET_TYPE.
 *   "blocks"  {id, blockerId, blockedId, sourceType?, sourceId?, createdAt} (shared with chat):
 *             one document per pair; blocking twice or unblocking when not blocked is ok.
 *             Codes: CANNOT_BLOCK_SELF, USER_NOT_FOUND.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import top.role.backend.FunctionRegistry
import top.role.backend.Store
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.string

private const val SPACES = "spaces"
private const val REPORTS = "reports"
private const val BLOCKS = "blocks"
private const val DOCS = "contents"
private const val PASSWORD_MIN_LENGTH = 8
private const val REPORT_DESCRIPTION_MAX = 1000
private val REPORT_REASONS = setOf(
    "illegal", "porn", "violence", "fraud", "harassment", "privacy", "copyright", "spam", "political", "other",
)

fun registerAccountFunctions(functions: FunctionRegistry) {
    // MobileAccountHome {ok, balance, accountProfile: MobileAccountProfile}; no caller -> APP_NOT_AUTHENTICATED.
    functions.query("mobile/native/account/get:getMobileAccountHome") { call ->
        val userId = call.requireUser().string("id")!!
        settlePaidPurchases(call.store)
        accountHome(call.store.user(userId)!!)
    }

    functions.action("mobile/native/account/password:setupPhonePasswordMobile") { call ->
        val user = call.requireUser()
        val password = call.string("password").orEmpty()
        val phone = user.string("phone").orEmpty()
        val failure = when {
            !user.string("password").isNullOrEmpty() -> "PASSWORD_ALREADY_SET"
            phone.isBlank() -> "PHONE_REQUIRED"
            password != password.trim() -> "PASSWORD_HAS_EDGE_SPACE"
            password.length < PASSWORD_MIN_LENGTH -> "PASSWORD_TOO_SHORT"
            call.store.users.first {
                it.string("id") != user.string("id") && it.string("phone") == phone &&
                    it.bool("deleted") != true && !it.string("password").isNullOrEmpty()
            } != null -> "PHONE_ALREADY_BOUND"
            else -> null
        }
        if (failure != null) return@action passwordFailure(failure)
        call.store.users.patch(user.string("id")!!, "password" to password)
        jsonOf("ok" to true, "shouldLogout" to false)
    }

    functions.action("mobile/native/account/password:changePhonePasswordMobile") { call ->
        val user = call.requireUser()
        val current = call.string("currentPassword").orEmpty()
        val next = call.string("nextPassword").orEmpty()
        val stored = user.string("password")
        val failure = when {
            current.isEmpty() -> "CURRENT_PASSWORD_REQUIRED"
            stored.isNullOrEmpty() -> "PASSWORD_NOT_SET"
            current != stored -> "CURRENT_PASSWORD_INCORRECT"
            next != next.trim() -> "PASSWORD_HAS_EDGE_SPACE"
            next.length < PASSWORD_MIN_LENGTH -> "NEXT_PASSWORD_TOO_SHORT"
            else -> null
        }
        if (failure != null) return@action passwordFailure(failure)
        call.store.users.patch(user.string("id")!!, "password" to next)
        jsonOf("ok" to true, "shouldLogout" to false)
    }

    // MobileCreateReportResponse {ok, reportId?, code?}.
    functions.mutation("mobile/native/account/review:createReportMobile") { call ->
        val userId = call.requireUser().string("id")!!
        val targetType = call.string("targetType").orEmpty()
        val targetId = call.string("targetId").orEmpty()
        val reason = call.string("reason").orEmpty()
        val description = call.string("description")?.trim()?.takeIf { it.isNotEmpty() }
        if (targetType != "doc") return@mutation reportFailure("INVALID_TARGET_TYPE")
        if (reason !in REPORT_REASONS) return@mutation reportFailure("INVALID_REASON")
        if (description != null && description.length > REPORT_DESCRIPTION_MAX) {
            return@mutation reportFailure("DESCRIPTION_TOO_LONG")
        }
        val doc = call.store.table(DOCS).get(targetId)?.takeUnless { it.bool("deleted") == true }
            ?: return@mutation reportFailure("DOC_NOT_FOUND")
        val spaceId = doc.string("spaceId")
        if (spaceId != null && call.store.table(SPACES).get(spaceId) == null) {
            return@mutation reportFailure("SPACE_NOT_FOUND")
        }
        val ownerId = doc.string("authorId")
        if (ownerId == userId) return@mutation reportFailure("CANNOT_REPORT_OWN_CONTENT")
        val report = call.store.table(REPORTS).insert(
            jsonOf(
                "reporterId" to userId,
                "targetType" to targetType,
                "targetId" to targetId,
                "reason" to reason,
                "description" to description,
                "spaceId" to spaceId,
                "targetOwnerId" to ownerId,
                "status" to "open",
                "createdAt" to System.currentTimeMillis(),
            ),
        )
        jsonOf("ok" to true, "reportId" to report.string("id"))
    }

    // BlockUserResponse {ok, blocked?, code?}.
    functions.mutation("mobile/native/account/block:blockUserMobile") { call ->
        val userId = call.requireUser().string("id")!!
        val blockedId = call.string("blockedUserId")?.trim().orEmpty()
        if (blockedId == userId) return@mutation jsonOf("ok" to false, "code" to "CANNOT_BLOCK_SELF")
        val blocked = call.store.user(blockedId)
        if (blocked == null || blocked.bool("deleted") == true) {
            return@mutation jsonOf("ok" to false, "code" to "USER_NOT_FOUND")
        }
        if (blockOf(call.store, userId, blockedId) == null) {
            call.store.table(BLOCKS).insert(
                jsonOf(
                    "blockerId" to userId,
                    "blockedId" to blockedId,
                    "sourceType" to call.string("sourceType"),
                    "sourceId" to call.string("sourceId"),
                    "createdAt" to System.currentTimeMillis(),
                ),
            )
        }
        jsonOf("ok" to true, "blocked" to true)
    }

    // UnblockUserResponse {ok, code?}.
    functions.mutation("mobile/native/account/block:unblockUserMobile") { call ->
        val userId = call.requireUser().string("id")!!
        val blockedId = call.string("blockedUserId")?.trim().orEmpty()
        blockOf(call.store, userId, blockedId)?.let { call.store.table(BLOCKS).delete(it.string("id")!!) }
        jsonOf("ok" to true)
    }
}

internal fun accountHome(user: JsonObject): JsonObject {
    val phone = user.string("phone").orEmpty()
    val hasPassword = !user.string("password").isNullOrEmpty()
    return jsonOf(
        "ok" to true,
        "balance" to (user.double("balance") ?: 0.0),
        "accountProfile" to jsonOf(
            "name" to user.string("name").orEmpty(),
            "avatarUrl" to user.string("avatarUrl").orEmpty(),
            "phone" to if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone,
            "email" to user.string("email").orEmpty(),
            "hasPassword" to hasPassword,
            "passwordTip" to if (hasPassword) "已设置登录密码，可使用手机号和密码登录" else "尚未设置登录密码，设置后可使用手机号和密码登录",
        ),
    )
}

/** Whether [blockerId] has blocked [blockedId] (other areas, e.g. chat, may use it). */
internal fun blockOf(store: Store, blockerId: String, blockedId: String): JsonObject? =
    store.table(BLOCKS).first { it.string("blockerId") == blockerId && it.string("blockedId") == blockedId }

private fun passwordFailure(code: String): JsonObject = jsonOf("ok" to false, "shouldLogout" to false, "code" to code)

private fun reportFailure(code: String): JsonObject = jsonOf("ok" to false, "code" to code)
