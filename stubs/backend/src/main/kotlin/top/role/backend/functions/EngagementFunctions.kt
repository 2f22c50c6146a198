/*
 * Part of the stand-in for the app's servers (DESIGN §4): engagement with content and a space's
 * services, as the app's repositories call them and its models decode them. Likes and ratings
 * (content/interaction:getInteractionState, toggleLike, setRating), rewards
 * (content/interaction:getRewardPanel, sendReward), comments (content/comment:*), a space's service
 * requests (space/service:*), the reference picker (content/picker:listSelectableContent), asset
 * uploads (asset/upload:prepareAssetUpload -> PUT <uploadUrl> -> finalizeAssetUpload) and the
 * preview of a request's references (content/service:*). Times are epoch ms.
 *
 * Tables of this area:
 *   "likes"         {id, targetType ("doc"|"slide"), targetId, userId, createdAt}
 *   "ratings"       {id, targetType, targetId, userId, value (1..5), createdAt, updatedAt}
 *   "comments"      {id, targetType, targetId, spaceId?, topicId?, authorId, content,
 *                    quotedCommentId?, channel ("external"), hidden (Boolean), hiddenAt?,
 *                    hiddenBy?, createdAt}
 *   "commentLikes"  {id, commentId, userId, createdAt}
 *   "rewards"       {id, targetType, targetId, publishId, senderId, recipientId, presetKey,
 *                    amountC, createdAt}
 *   "spaceServices" {id, spaceId, requesterId, requestType ("support"|"advice"|"feedback"|
 *                    "collaboration"|"other"), title, contextSummary, coreQuestion, expectedHelp,
 *                    status ("open"|"in_review"|"accepted"|"declined"|"closed"), references
 *                    ([Ref]), assigneeId?, acceptedAt?, acceptedBy?, responseNote?, resultLink?,
 *                    resultLinkLabel?, resultRef? (Ref), resolvedAt?, resolvedBy?, createdAt,
 *                    updatedAt}; Ref = {targetType ("note"|"doc"|"slide"|"fileAsset", or any
 *                    type with a url), targetId?, url?, label?, purpose?, createdAt (integer ms)}
 *   "assets"        {id, ownerId, accessMode ("public"|"private"), scene, objectKey, bucket,
 *                    region, fileName, mime, bytes, createdAt}; the bytes are the store's blob
 *                    under objectKey ("assets/<ownerId>/..."), PUT to BackendServer.fileUrl.
 * Read, not written: "users" ({name?, avatarUrl?, balance?, deleted?}; balance = credits, which
 * a reward moves from the sender to the author), "contents" ({id, contentType ("doc"|"slide"),
 * title, spaceId, topicId?, authorId, publishId? (absent: the content's id), accessLevel?
 * ("public"|"members"), description?, updatedAt?; for previews a doc's blocks, renderVersion? and
 * charts?, a slide's canvasW, canvasH and pages}), "spaces" ({id, ownerId (or authorId), adminIds?,
 * membershipEnabled?}: the managers of a space are its owner and admins), "spaceMembers"
 * ({spaceId, userId, permanent?, activeUntil?}, written by the membership area: a current member
 * is permanent or active until later than now) and "notes" ({id, ownerId, title?, content? or
 * contentV2?, media?, status?, updatedAt?}, written by the notes area).
 *
 * Rules: the reading functions (interaction, reward, comments) answer {ok:false, code, reason}
 * as the app's view models map them; a signed-out caller's writes there get UNAUTHORIZED and its
 * reads the viewer-less state. A content is found by targetType and targetId in "contents"
 * (TARGET_NOT_FOUND); content for members is open to its author, the space's managers and its
 * current members, for anyone else access.canAccess is false and the rest is refused with
 * NO_CONTENT_ACCESS; its publishId is the content's publishId (else its id), and a reward names it
 * (PUBLISH_TARGET_MISMATCH). Ratings are 1..5 (INVALID_RATING_VALUE). A reward is refused on one's
 * own content (CANNOT_REWARD_OWN_CONTENT) and when the sender's balance is below the preset's
 * amount (INSUFFICIENT_CREDITS, with requiredC and currentCredits). A comment may be hidden by its
 * author, the content's author and the space's managers (its canDelete); hidden comments stay in
 * the list with hidden = true and no text. The space service, picker and upload functions need a
 * signed-in caller (APP_NOT_AUTHENTICATED). Space services: a space with membershipEnabled takes
 * requests from its members (SPACE_MEMBER_REQUIRED, SPACE_MEMBERSHIP_EXPIRED) and managers, and
 * lists their own to them; only the requester withdraws (open or in review; it becomes "closed");
 * only managers list the managed requests, review,
 * accept, decline and close (as EntityServiceStatuses allows); a request is seen by its requester
 * and the space's managers only (else SPACE_SERVICE_NOT_FOUND). References must be the caller's
 * own notes and file assets or existing docs and slides (CONTENT_REF_UNAVAILABLE); a note given
 * as a result needs a title (CONTENT_RESULT_TITLE_REQUIRED). The picker lists the caller's own
 * notes, docs, slides and finalized file assets. A reference's content, its asset's
 * delivery URL and its note's images (ImageFunctions.readableImage) are readable by those who see
 * the request.
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import top.role.backend.FunctionCall
import top.role.backend.FunctionError
import top.role.backend.FunctionRegistry
import top.role.backend.Store
import top.role.backend.array
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.jsonOf
import top.role.backend.obj
import top.role.backend.string

private const val LIKES = "likes"
private const val RATINGS = "ratings"
private const val COMMENTS = "comments"
private const val COMMENT_LIKES = "commentLikes"
private const val REWARDS = "rewards"
private const val SPACE_SERVICES = "spaceServices"
private const val ASSETS = "assets"
private const val CONTENTS = "contents"
private const val SPACES = "spaces"
private const val SPACE_MEMBERS = "spaceMembers"
private const val NOTES = "notes"

private const val RATING_SCALE = 5.0
private const val COMMENT_MAX_LENGTH = 1000
private const val COMMENT_CHANNEL = "external"
private const val MAX_REFERENCES = 20
private const val ASSET_MAX_BYTES = 200.0 * 1024 * 1024
private const val UPLOAD_EXPIRES_SEC = 900.0
private const val DELIVERY_EXPIRES_SEC = 1800.0

/** The reward choices: key, amount in credits, label, order. */
private val REWARD_PRESETS = listOf(
    Triple("small", 5.0, "5 Credits"),
    Triple("medium", 20.0, "20 Credits"),
    Triple("large", 50.0, "50 Credits"),
)

private val REQUEST_TYPES = setOf("support", "advice", "feedback", "collaboration", "other")
private val CONTENT_REF_TYPES = setOf("note", "doc", "slide", "fileAsset")

fun registerEngagementFunctions(functions: FunctionRegistry) {
    registerInteractionFunctions(functions)
    registerRewardFunctions(functions)
    registerCommentFunctions(functions)
    registerSpaceServiceFunctions(functions)
    registerPickerAndAssetFunctions(functions)
}

/** A refusal that the reading and service functions answer as {ok:false, code, reason}. */
private class Refused(val code: String, val reason: String) : RuntimeException(code)

private inline fun answer(block: () -> JsonObject): JsonObject = try {
    block()
} catch (refused: Refused) {
    jsonOf("ok" to false, "code" to refused.code, "reason" to refused.reason)
}

// ---- likes and ratings

private fun registerInteractionFunctions(functions: FunctionRegistry) {
    // ContentInteractionStateResponse {ok, state: {context, summary, rewardSummary, capabilities}}.
    functions.query("mobile/native/content/interaction:getInteractionState") { call ->
        answer {
            val target = interactionTarget(call)
            val me = call.userId
            val isOwner = me != null && me == target.ownerId
            val active = me != null && target.canAccess
            jsonOf(
                "ok" to true,
                "state" to jsonOf(
                    "context" to jsonOf(
                        "targetType" to target.type,
                        "targetId" to target.id,
                        "ownerId" to target.ownerId,
                        "title" to target.title,
                        "publishId" to target.publishId,
                        "publishSource" to target.publishSource,
                        "spaceId" to target.spaceId,
                        "topicId" to target.topicId,
                        "accessLevel" to target.accessLevel,
                        "interaction" to jsonOf(
                            "likesEnabled" to true,
                            "ratingsEnabled" to true,
                            "commentsEnabled" to true,
                            "showLikes" to true,
                            "showRatings" to true,
                            "showComments" to true,
                            "ratingScale" to RATING_SCALE,
                            "commentChannel" to COMMENT_CHANNEL,
                        ),
                        "reward" to jsonOf("enabled" to true),
                        "viewer" to jsonOf("userId" to me, "isAuthed" to (me != null), "isOwner" to isOwner),
                        "access" to jsonOf(
                            "canAccess" to target.canAccess,
                            "reason" to if (target.canAccess) "allowed" else "member_required",
                        ),
                    ),
                    "summary" to interactionSummary(call.store, target, me),
                    "rewardSummary" to rewardTotals(call.store, target),
                    "capabilities" to jsonOf(
                        "canLike" to active,
                        "canRate" to active,
                        "canComment" to active,
                        "canReward" to (active && !isOwner),
                    ),
                ),
            )
        }
    }

    // ContentInteractionLikeResponse {ok, liked}.
    functions.mutation("mobile/native/content/interaction:toggleLike") { call ->
        answer {
            val me = signedIn(call)
            val target = readableTarget(call)
            val likes = call.store.table(LIKES)
            val mine = likes.first { it.isOn(target) && it.string("userId") == me }
            if (mine != null) likes.delete(mine.docId())
            else likes.insert(jsonOf("targetType" to target.type, "targetId" to target.id, "userId" to me, "createdAt" to now()))
            jsonOf("ok" to true, "liked" to (mine == null))
        }
    }

    // ContentInteractionRatingResponse {ok, ratingValue}; one rating per user, set again to change it.
    functions.mutation("mobile/native/content/interaction:setRating") { call ->
        answer {
            val me = signedIn(call)
            val target = readableTarget(call)
            val value = call.double("ratingValue")
            if (value == null || value.isNaN() || value < 1.0 || value > RATING_SCALE) {
                throw Refused("INVALID_RATING_VALUE", "请选择有效评分")
            }
            val ratings = call.store.table(RATINGS)
            val mine = ratings.first { it.isOn(target) && it.string("userId") == me }
            if (mine != null) ratings.patch(mine.docId(), "value" to value, "updatedAt" to now())
            else ratings.insert(
                jsonOf(
                    "targetType" to target.type, "targetId" to target.id, "userId" to me,
                    "value" to value, "createdAt" to now(), "updatedAt" to now(),
                ),
            )
            jsonOf("ok" to true, "ratingValue" to value)
        }
    }
}

/** The content a reading function names: "contents" document and what the replies need of it. */
private class InteractionTarget(
    val type: String,
    val id: String,
    val title: String,
    val ownerId: String,
    val spaceId: String,
    val topicId: String?,
    val publishId: String,
    val publishSource: String,
    val accessLevel: String,
    val canAccess: Boolean,
)

private fun interactionTarget(call: FunctionCall): InteractionTarget {
    val type = call.string("targetType")?.takeIf { it == "doc" || it == "slide" }
    val id = call.string("targetId")
    val content = id?.let { call.store.table(CONTENTS).get(it) }?.takeIf { contentTypeOf(it) == type }
    if (type == null || id == null || content == null) throw Refused("TARGET_NOT_FOUND", "内容不存在")
    val topicId = call.string("topicId")?.takeIf { it.isNotEmpty() && it == content.string("topicId") }
    val accessLevel = content.string("accessLevel") ?: "public"
    return InteractionTarget(
        type = type,
        id = id,
        title = content.string("title").orEmpty(),
        ownerId = content.string("authorId").orEmpty(),
        spaceId = content.string("spaceId") ?: call.string("spaceId").orEmpty(),
        topicId = topicId,
        publishId = publishIdOf(content),
        publishSource = if (topicId != null) "topic" else "direct",
        accessLevel = accessLevel,
        canAccess = accessLevel != "members" || canReadMembersContent(call, content),
    )
}

/** Content for members opens for its author, the space's managers and its current members. */
private fun canReadMembersContent(call: FunctionCall, content: JsonObject): Boolean {
    val me = call.userId ?: return false
    if (content.string("authorId") == me) return true
    val space = content.string("spaceId")?.let { call.store.table(SPACES).get(it) } ?: return false
    return isSpaceManager(space, me) || memberState(call.store, space, me) == true
}

/** true: a current member; false: the membership ran out; null: never a member. */
private fun memberState(store: Store, space: JsonObject, userId: String): Boolean? {
    val memberships = store.table(SPACE_MEMBERS).find { it.string("spaceId") == space.docId() && it.string("userId") == userId }
    if (memberships.isEmpty()) return null
    return memberships.any { it.bool("permanent") == true || (it.double("activeUntil") ?: 0.0) > now() }
}

/** The target, if the caller may read it (else NO_CONTENT_ACCESS). */
private fun readableTarget(call: FunctionCall): InteractionTarget =
    interactionTarget(call).also { if (!it.canAccess) throw Refused("NO_CONTENT_ACCESS", "暂无该内容的访问权限") }

private fun contentTypeOf(content: JsonObject): String? = content.string("contentType") ?: content.string("type")

private fun publishIdOf(content: JsonObject): String = content.string("publishId") ?: content.docId()

private fun JsonObject.isOn(target: InteractionTarget): Boolean =
    string("targetType") == target.type && string("targetId") == target.id

private fun interactionSummary(store: Store, target: InteractionTarget, me: String?): JsonObject {
    val ratings = store.table(RATINGS).find { it.isOn(target) }
    return jsonOf(
        "targetType" to target.type,
        "targetId" to target.id,
        "likeCount" to store.table(LIKES).find { it.isOn(target) }.size.toDouble(),
        "myLiked" to (me != null && store.table(LIKES).first { it.isOn(target) && it.string("userId") == me } != null),
        "ratingCount" to ratings.size.toDouble(),
        "ratingAvg" to if (ratings.isEmpty()) null else ratings.sumOf { it.double("value") ?: 0.0 } / ratings.size,
        "myRating" to ratings.firstOrNull { it.string("userId") == me }?.double("value"),
        "commentCount" to store.table(COMMENTS).find { it.isOn(target) && it.bool("hidden") != true }.size.toDouble(),
    )
}

private fun rewardTotals(store: Store, target: InteractionTarget): JsonObject {
    val rewards = store.table(REWARDS).find { it.isOn(target) }
    return jsonOf(
        "rewardCount" to rewards.size.toDouble(),
        "rewardAmountC" to rewards.sumOf { it.double("amountC") ?: 0.0 },
    )
}

// ---- rewards

private fun registerRewardFunctions(functions: FunctionRegistry) {
    // ContentRewardPanelResponse {ok, panel}; a signed-out caller sees the panel with nothing to spend.
    functions.query("mobile/native/content/interaction:getRewardPanel") { call ->
        answer {
            val target = rewardTarget(call)
            val me = call.userId
            val isOwner = me == target.ownerId
            val balance = call.user?.double("balance") ?: 0.0
            val totals = rewardTotals(call.store, target)
            jsonOf(
                "ok" to true,
                "panel" to jsonOf(
                    "targetType" to target.type,
                    "targetId" to target.id,
                    "publishId" to target.publishId,
                    "enabled" to true,
                    "canReward" to (me != null && !isOwner),
                    "isOwner" to isOwner,
                    "balance" to balance,
                    "spendableCredits" to balance,
                    "rewardCount" to totals["rewardCount"],
                    "rewardAmountC" to totals["rewardAmountC"],
                    "presets" to REWARD_PRESETS.mapIndexed { index, (key, amount, label) ->
                        jsonOf("key" to key, "amountC" to amount, "label" to label, "sortOrder" to index.toDouble())
                    },
                ),
            )
        }
    }

    // ContentSendRewardResponse: moves the preset's credits from the sender's balance to the author's.
    functions.mutation("mobile/native/content/interaction:sendReward") { call ->
        answer {
            val me = signedIn(call)
            val target = rewardTarget(call)
            if (me == target.ownerId) throw Refused("CANNOT_REWARD_OWN_CONTENT", "不能打赏自己的内容")
            val index = REWARD_PRESETS.indexOfFirst { it.first == call.string("presetKey") }
            if (index < 0) throw Refused("REWARD_PRESET_NOT_FOUND", "打赏档位不存在")
            val (presetKey, amount, label) = REWARD_PRESETS[index]
            val users = call.store.users
            val author = users.get(target.ownerId)?.takeUnless { it.bool("deleted") == true }
                ?: throw Refused("TARGET_NOT_AVAILABLE", "内容作者不可用")
            val balance = users.get(me)?.double("balance") ?: 0.0
            if (balance < amount) {
                return@answer jsonOf(
                    "ok" to false, "code" to "INSUFFICIENT_CREDITS", "reason" to "可用积分不足",
                    "requiredC" to amount, "currentCredits" to balance,
                )
            }
            users.patch(me, "balance" to balance - amount)
            users.patch(author.docId(), "balance" to (author.double("balance") ?: 0.0) + amount)
            val reward = call.store.table(REWARDS).insert(
                jsonOf(
                    "targetType" to target.type, "targetId" to target.id, "publishId" to target.publishId,
                    "senderId" to me, "recipientId" to author.docId(), "presetKey" to presetKey,
                    "amountC" to amount, "createdAt" to now(),
                ),
            )
            jsonOf(
                "ok" to true,
                "amountC" to amount,
                "balanceAfter" to balance - amount,
                "presetKey" to presetKey,
                "presetLabel" to label,
                "spendTransactionId" to reward.docId() + ":spend",
                "incomeTransactionId" to reward.docId() + ":income",
                "creditEarningEntryId" to reward.docId() + ":earning",
            )
        }
    }
}

private fun rewardTarget(call: FunctionCall): InteractionTarget {
    val target = readableTarget(call)
    if (call.string("publishId") != target.publishId) throw Refused("PUBLISH_TARGET_MISMATCH", "发布信息与内容不符")
    return target
}

// ---- comments

private fun registerCommentFunctions(functions: FunctionRegistry) {
    // ContentCommentListResponse {ok, channel, comments}: the newest `limit` comments, newest first.
    functions.query("mobile/native/content/comment:getCommentList") { call ->
        answer {
            val target = readableTarget(call)
            val limit = (call.double("limit") ?: 50.0).toInt().coerceIn(1, 200)
            val me = call.userId
            val comments = call.store.table(COMMENTS).find { it.isOn(target) }
                .sortedByDescending { it.double("createdAt") ?: 0.0 }
                .take(limit)
            jsonOf(
                "ok" to true,
                "channel" to COMMENT_CHANNEL,
                "comments" to comments.map { commentJson(call.store, it, target, me) },
            )
        }
    }

    // ContentAddCommentResponse {ok, commentId}.
    functions.mutation("mobile/native/content/comment:addComment") { call ->
        answer {
            val me = signedIn(call)
            val target = readableTarget(call)
            val text = call.string("content")?.trim().orEmpty()
            if (text.isEmpty()) throw Refused("COMMENT_CONTENT_REQUIRED", "评论内容不能为空")
            if (text.length > COMMENT_MAX_LENGTH) throw Refused("COMMENT_TOO_LONG", "评论不能超过 $COMMENT_MAX_LENGTH 字")
            val quotedId = call.string("quotedCommentId")?.takeIf { it.isNotEmpty() }
            if (quotedId != null) {
                val quoted = call.store.table(COMMENTS).get(quotedId)
                if (quoted == null || !quoted.isOn(target) || quoted.bool("hidden") == true) {
                    throw Refused("QUOTED_COMMENT_NOT_FOUND", "引用的评论不存在")
                }
            }
            val comment = call.store.table(COMMENTS).insert(
                jsonOf(
                    "targetType" to target.type, "targetId" to target.id, "spaceId" to target.spaceId,
                    "topicId" to target.topicId, "authorId" to me, "content" to text,
                    "quotedCommentId" to quotedId, "channel" to COMMENT_CHANNEL, "hidden" to false,
                    "createdAt" to now(),
                ),
            )
            jsonOf("ok" to true, "commentId" to comment.docId())
        }
    }

    // ContentHideCommentResponse {ok}; hiding a hidden comment again is fine.
    functions.mutation("mobile/native/content/comment:hideComment") { call ->
        answer {
            val me = signedIn(call)
            val comment = call.string("commentId")?.let { call.store.table(COMMENTS).get(it) }
                ?: throw Refused("COMMENT_NOT_FOUND", "评论不存在")
            if (!canHideComment(call.store, comment, me)) throw Refused("COMMENT_FORBIDDEN", "无权删除该评论")
            if (comment.bool("hidden") != true) {
                call.store.table(COMMENTS).patch(comment.docId(), "hidden" to true, "hiddenAt" to now(), "hiddenBy" to me)
            }
            jsonOf("ok" to true)
        }
    }

    // ContentCommentLikeResponse {ok, liked}.
    functions.mutation("mobile/native/content/comment:toggleCommentLike") { call ->
        answer {
            val me = signedIn(call)
            val comment = call.string("commentId")?.let { call.store.table(COMMENTS).get(it) }
                ?: throw Refused("COMMENT_NOT_FOUND", "评论不存在")
            if (comment.bool("hidden") == true) throw Refused("COMMENT_HIDDEN", "评论已删除")
            val likes = call.store.table(COMMENT_LIKES)
            val mine = likes.first { it.string("commentId") == comment.docId() && it.string("userId") == me }
            if (mine != null) likes.delete(mine.docId())
            else likes.insert(jsonOf("commentId" to comment.docId(), "userId" to me, "createdAt" to now()))
            jsonOf("ok" to true, "liked" to (mine == null))
        }
    }
}

private fun commentJson(store: Store, comment: JsonObject, target: InteractionTarget, me: String?): JsonObject {
    val authorId = comment.string("authorId")
    val author = authorId?.let { store.user(it) }
    val hidden = comment.bool("hidden") == true
    val likes = store.table(COMMENT_LIKES).find { it.string("commentId") == comment.docId() }
    return jsonOf(
        "_id" to comment.docId(),
        "targetType" to target.type,
        "targetId" to target.id,
        "kind" to "user",
        "authorKind" to "user",
        "authorId" to authorId,
        "authorName" to author?.let { displayNameOf(it) },
        "authorAvatarUrl" to author?.string("avatarUrl"),
        "content" to if (hidden) "" else comment.string("content").orEmpty(),
        "quotedCommentId" to comment.string("quotedCommentId"),
        "channel" to (comment.string("channel") ?: COMMENT_CHANNEL),
        "hidden" to hidden,
        "createdAt" to (comment.double("createdAt") ?: 0.0),
        "likeCount" to likes.size.toDouble(),
        "myLiked" to (me != null && likes.any { it.string("userId") == me }),
        "canDelete" to (me != null && !hidden && canHideComment(store, comment, me)),
    )
}

/** The comment's author, the content's author and the space's managers may hide a comment. */
private fun canHideComment(store: Store, comment: JsonObject, userId: String): Boolean {
    if (comment.string("authorId") == userId) return true
    val content = comment.string("targetId")?.let { store.table(CONTENTS).get(it) } ?: return false
    if (content.string("authorId") == userId) return true
    val space = (content.string("spaceId") ?: comment.string("spaceId"))?.let { store.table(SPACES).get(it) }
    return space != null && isSpaceManager(space, userId)
}

// ---- space services

private fun registerSpaceServiceFunctions(functions: FunctionRegistry) {
    // EntityServiceListResponse {ok, services}: the caller's requests in the space, newest first.
    functions.query("space/service:listMySpaceServicesBySpace") { call ->
        answer {
            val me = call.requireUser().docId()
            val space = requireSpace(call.store, call.string("spaceId"))
            requireServiceAccess(call.store, space, me)
            serviceList(call, me) { it.string("spaceId") == space.docId() && it.string("requesterId") == me }
        }
    }

    // EntityServiceListResponse {ok, services}: every request in the space, for its managers.
    functions.query("space/service:listManagedSpaceServices") { call ->
        answer {
            val me = call.requireUser().docId()
            val space = requireSpace(call.store, call.string("spaceId"))
            if (!isSpaceManager(space, me)) throw Refused("SPACE_MANAGER_REQUIRED", "需要空间管理员权限")
            serviceList(call, me) { it.string("spaceId") == space.docId() }
        }
    }

    // EntityServiceDetailResponse {ok, service}.
    functions.query("space/service:getSpaceServiceDetail") { call ->
        answer {
            val me = call.requireUser().docId()
            val service = visibleService(call.store, call.string("serviceId"), me)
            jsonOf("ok" to true, "service" to serviceJson(call.store, service, me))
        }
    }

    // EntityServiceActionResponse {ok, serviceId}: a new "open" request.
    functions.mutation("space/service:submitSpaceService") { call ->
        answer {
            val me = call.requireUser().docId()
            val space = requireSpace(call.store, call.string("spaceId"))
            requireServiceAccess(call.store, space, me)
            val requestType = call.string("requestType")
            if (requestType !in REQUEST_TYPES) throw Refused("INVALID_REQUEST_TYPE", "请求类型无效")
            val title = requiredText(call, "title", "TITLE_REQUIRED", "请填写标题")
            val contextSummary = requiredText(call, "contextSummary", "CONTEXT_SUMMARY_REQUIRED", "请填写背景说明")
            val coreQuestion = requiredText(call, "coreQuestion", "CORE_QUESTION_REQUIRED", "请填写核心问题")
            val expectedHelp = requiredText(call, "expectedHelp", "EXPECTED_HELP_REQUIRED", "请填写期望帮助")
            val refs = call.array("references").orEmpty()
            if (refs.size > MAX_REFERENCES) throw Refused("TOO_MANY_REFERENCES", "最多选择 $MAX_REFERENCES 条参考内容")
            val references = refs.map { checkedReference(call.store, it as? JsonObject, me, asResult = false) }
                .distinctBy { Triple(it.string("targetType"), it.string("targetId"), it.string("url")) }
            val now = now()
            val service = call.store.table(SPACE_SERVICES).insert(
                jsonOf(
                    "spaceId" to space.docId(), "requesterId" to me, "requestType" to requestType,
                    "title" to title, "contextSummary" to contextSummary, "coreQuestion" to coreQuestion,
                    "expectedHelp" to expectedHelp, "status" to "open", "references" to references,
                    "createdAt" to now, "updatedAt" to now,
                ),
            )
            jsonOf("ok" to true, "serviceId" to service.docId())
        }
    }

    // The requester takes back an open or in-review request: it becomes "closed".
    functions.mutation("space/service:withdrawSpaceService") { call ->
        answer {
            val me = call.requireUser().docId()
            val service = visibleService(call.store, call.string("serviceId"), me)
            if (service.string("requesterId") != me) throw Refused("ONLY_REQUESTER_CAN_WITHDRAW", "只有请求发起人可以撤回")
            when (service.string("status")) {
                "accepted" -> throw Refused("ACCEPTED_SERVICE_CANNOT_WITHDRAW", "已受理的请求不能撤回")
                "declined", "closed" -> throw Refused("SPACE_SERVICE_ALREADY_FINISHED", "请求已经结束")
            }
            serviceUpdated(call, service, "status" to "closed", "resolvedAt" to now(), "resolvedBy" to me)
        }
    }

    functions.mutation("space/service:markSpaceServiceInReview") { call ->
        answer {
            val (service, me) = managedService(call)
            requireOpen(service)
            serviceUpdated(call, service, "status" to "in_review", "assigneeId" to me)
        }
    }

    functions.mutation("space/service:acceptSpaceService") { call ->
        answer {
            val (service, me) = managedService(call)
            requireOpen(service)
            serviceUpdated(call, service, "status" to "accepted", "acceptedAt" to now(), "acceptedBy" to me, "assigneeId" to me)
        }
    }

    functions.mutation("space/service:declineSpaceService") { call ->
        answer {
            val (service, me) = managedService(call)
            requireUnfinished(service)
            val note = call.string("responseNote")?.trim()?.takeIf { it.isNotEmpty() }
            serviceUpdated(call, service, "status" to "declined", "responseNote" to note, "resolvedAt" to now(), "resolvedBy" to me)
        }
    }

    // Closes with a result: a content reference, a note, a link, or these together.
    functions.mutation("space/service:closeSpaceService") { call ->
        answer {
            val (service, me) = managedService(call)
            if (service.string("status") == "declined") throw Refused("SPACE_SERVICE_DECLINED_CANNOT_CLOSE", "已拒绝的请求不能关闭")
            requireUnfinished(service)
            val resultRef = call.obj("resultRef")?.let { checkedReference(call.store, it, me, asResult = true) }
            val note = call.string("responseNote")?.trim()?.takeIf { it.isNotEmpty() }
            val link = call.string("resultLink")?.trim()?.takeIf { it.isNotEmpty() }
            if (resultRef == null && note == null && link == null) throw Refused("SPACE_SERVICE_RESULT_REQUIRED", "请填写回复说明或选择交付内容")
            serviceUpdated(
                call, service,
                "status" to "closed", "resultRef" to resultRef, "responseNote" to note, "resultLink" to link,
                "resultLinkLabel" to call.string("resultLinkLabel")?.trim()?.takeIf { it.isNotEmpty() },
                "resolvedAt" to now(), "resolvedBy" to me,
            )
        }
    }

    // EntityServiceReferenceContentResponse {ok, content}: the referenced item as the preview reads it.
    functions.query("mobile/native/content/service:getSpaceServiceReferenceContent") { call ->
        answer {
            val me = call.requireUser().docId()
            val service = visibleService(call.store, call.string("serviceId"), me)
            val type = call.string("targetType")
            val id = call.string("targetId")
            val ref = referencesOf(service, call.string("source")).firstOrNull {
                it.string("targetType") == type && it.string("targetId") == id
            } ?: throw Refused("CONTENT_REF_INVALID", "内容引用无效")
            val content = referenceContent(call.store, ref)
                ?: throw Refused("CONTENT_REF_UNAVAILABLE", "所选内容已不可用")
            jsonOf("ok" to true, "content" to content)
        }
    }

    // AssetDeliveryResult {assetId, accessMode, url, expiresSec} of a referenced file asset.
    functions.action("mobile/native/content/service:getSpaceServiceAssetDelivery") { call ->
        val me = call.requireUser().docId()
        val service = try {
            visibleService(call.store, call.string("serviceId"), me)
        } catch (refused: Refused) {
            throw FunctionError(refused.code, refused.reason)
        }
        val assetId = call.requireString("assetId")
        val referenced = referencesOf(service, call.string("source")).any {
            it.string("targetType") == "fileAsset" && it.string("targetId") == assetId
        }
        val asset = call.store.table(ASSETS).get(assetId)
        if (!referenced || asset == null) throw FunctionError("ASSET_NOT_FOUND", "文件不存在")
        if (call.store.blob(asset.string("objectKey")!!) == null) throw FunctionError("ASSET_NOT_UPLOADED", "文件尚未上传")
        jsonOf(
            "assetId" to assetId,
            "accessMode" to (asset.string("accessMode") ?: "private"),
            "url" to call.server.fileUrl(asset.string("objectKey")!!),
            "expiresSec" to DELIVERY_EXPIRES_SEC,
        )
    }
}

private fun requireSpace(store: Store, spaceId: String?): JsonObject =
    spaceId?.let { store.table(SPACES).get(it) } ?: throw Refused("SPACE_NOT_FOUND", "空间不存在")

/** The owner (ownerId, else authorId) and the adminIds of a space. */
private fun isSpaceManager(space: JsonObject, userId: String): Boolean =
    (space.string("ownerId") ?: space.string("authorId")) == userId ||
        space.array("adminIds")?.any { (it as? JsonPrimitive)?.contentOrNull == userId } == true

/** Requests are for a space with membership: its managers and its current members. */
private fun requireServiceAccess(store: Store, space: JsonObject, userId: String) {
    if (isSpaceManager(space, userId)) return
    if (space.bool("membershipEnabled") != true) throw Refused("SPACE_MEMBERSHIP_NOT_ENABLED", "该空间暂未开启会员服务")
    when (memberState(store, space, userId)) {
        null -> throw Refused("SPACE_MEMBER_REQUIRED", "需要空间会员资格")
        false -> throw Refused("SPACE_MEMBERSHIP_EXPIRED", "空间会员已过期")
        true -> Unit
    }
}

/** The request if [userId] may see it: its requester or a manager of its space. */
private fun visibleService(store: Store, serviceId: String?, userId: String): JsonObject {
    val service = serviceId?.let { store.table(SPACE_SERVICES).get(it) }
    val space = service?.string("spaceId")?.let { store.table(SPACES).get(it) }
    val visible = service != null &&
        (service.string("requesterId") == userId || (space != null && isSpaceManager(space, userId)))
    if (!visible) throw Refused("SPACE_SERVICE_NOT_FOUND", "服务请求不存在")
    return service!!
}

/** The request (and the caller) for an action of the space's managers. */
private fun managedService(call: FunctionCall): Pair<JsonObject, String> {
    val me = call.requireUser().docId()
    val service = visibleService(call.store, call.string("serviceId"), me)
    val space = call.store.table(SPACES).get(service.string("spaceId")!!)
    if (space == null || !isSpaceManager(space, me)) throw Refused("SPACE_MANAGER_REQUIRED", "需要空间管理员权限")
    return service to me
}

/** Review and acceptance need an open or in-review request. */
private fun requireOpen(service: JsonObject) {
    if (service.string("status") == "accepted") throw Refused("SPACE_SERVICE_ALREADY_ACCEPTED", "请求已经受理")
    requireUnfinished(service)
}

private fun requireUnfinished(service: JsonObject) {
    when (service.string("status")) {
        "declined" -> throw Refused("SPACE_SERVICE_ALREADY_DECLINED", "请求已经拒绝")
        "closed" -> throw Refused("SPACE_SERVICE_ALREADY_CLOSED", "请求已经关闭")
    }
}

private fun serviceUpdated(call: FunctionCall, service: JsonObject, vararg fields: Pair<String, Any?>): JsonObject {
    call.store.table(SPACE_SERVICES).patch(service.docId(), mapOf(*fields) + ("updatedAt" to now()))
    return jsonOf("ok" to true, "serviceId" to service.docId())
}

private fun serviceList(call: FunctionCall, me: String, predicate: (JsonObject) -> Boolean): JsonObject {
    val status = call.string("status")?.takeIf { it.isNotEmpty() }
    val services = call.store.table(SPACE_SERVICES)
        .find { predicate(it) && (status == null || it.string("status") == status) }
        .sortedByDescending { it.double("createdAt") ?: 0.0 }
    return jsonOf("ok" to true, "services" to services.map { serviceJson(call.store, it, me) })
}

private fun requiredText(call: FunctionCall, key: String, code: String, reason: String): String =
    call.string(key)?.trim()?.takeIf { it.isNotEmpty() } ?: throw Refused(code, reason)

/** EntityServiceItem; absent optional fields are left out. */
private fun serviceJson(store: Store, service: JsonObject, me: String): JsonObject {
    val requesterId = service.string("requesterId").orEmpty()
    val requester = store.user(requesterId)
    val createdAt = service.double("createdAt") ?: 0.0
    val fields = linkedMapOf<String, Any?>(
        "_id" to service.docId(),
        "_creationTime" to createdAt,
        "spaceId" to service.string("spaceId"),
        "requesterId" to requesterId,
        "requestType" to service.string("requestType"),
        "title" to service.string("title").orEmpty(),
        "contextSummary" to service.string("contextSummary").orEmpty(),
        "coreQuestion" to service.string("coreQuestion").orEmpty(),
        "expectedHelp" to service.string("expectedHelp").orEmpty(),
        "status" to service.string("status"),
        "references" to service.array("references").orEmpty(),
        "assigneeId" to service.string("assigneeId"),
        "acceptedAt" to service.double("acceptedAt"),
        "acceptedBy" to service.string("acceptedBy"),
        "responseNote" to service.string("responseNote"),
        "resultLink" to service.string("resultLink"),
        "resultLinkLabel" to service.string("resultLinkLabel"),
        "resultRef" to service.obj("resultRef"),
        "resolvedAt" to service.double("resolvedAt"),
        "resolvedBy" to service.string("resolvedBy"),
        "createdAt" to createdAt,
        "updatedAt" to (service.double("updatedAt") ?: createdAt),
        "isRequester" to (requesterId == me),
        "requester" to jsonOf(
            "displayName" to requester?.let { displayNameOf(it) },
            "avatarUrl" to requester?.string("avatarUrl"),
        ),
    )
    return jsonOf(*fields.filterValues { it != null }.toList().toTypedArray())
}

/**
 * A reference as stored, after checking it: a content type needs a targetId that the caller may
 * use (own notes and file assets, existing docs and slides); another type needs a url.
 */
private fun checkedReference(store: Store, ref: JsonObject?, userId: String, asResult: Boolean): JsonObject {
    val type = ref?.string("targetType")?.trim()?.takeIf { it.isNotEmpty() }
    if (ref == null || type == null) throw Refused("CONTENT_REF_INVALID", "内容引用无效")
    val targetId = ref.string("targetId")?.trim()?.takeIf { it.isNotEmpty() }
    val url = ref.string("url")?.trim()?.takeIf { it.isNotEmpty() }
    if (type in CONTENT_REF_TYPES) {
        if (targetId == null) throw Refused("CONTENT_REF_INVALID", "内容引用无效")
        val target = referenceTarget(store, type, targetId)
        val usable = target != null && when (type) {
            "note" -> target.string("ownerId") == userId
            "fileAsset" -> target.string("ownerId") == userId
            else -> true
        }
        if (!usable) throw Refused("CONTENT_REF_UNAVAILABLE", "所选内容已不可用，请重新选择")
        if (asResult && type == "note" && target!!.string("title").isNullOrBlank()) {
            throw Refused("CONTENT_RESULT_TITLE_REQUIRED", "用于正式回复的 Note 必须有标题")
        }
    } else if (url == null) {
        throw Refused("CONTENT_REF_INVALID", "内容引用无效")
    }
    return jsonOf(
        *listOf(
            "targetType" to type,
            "targetId" to targetId,
            "url" to url,
            "label" to ref.string("label")?.trim()?.takeIf { it.isNotEmpty() },
            "purpose" to ref.string("purpose")?.trim()?.takeIf { it.isNotEmpty() },
            "createdAt" to System.currentTimeMillis(),
        ).filter { it.second != null }.toTypedArray(),
    )
}

/** The stored document a content reference names, or null when it is gone. */
private fun referenceTarget(store: Store, type: String, id: String): JsonObject? = when (type) {
    "note" -> store.table(NOTES).get(id)?.takeIf { it.string("status") != "deleted" }
    "doc", "slide" -> store.table(CONTENTS).get(id)?.takeIf { contentTypeOf(it) == type }
    "fileAsset" -> store.table(ASSETS).get(id)
    else -> null
}

/** The request's references ("reference") or its result ("result"). */
private fun referencesOf(service: JsonObject, source: String?): List<JsonObject> = when (source) {
    "result" -> listOfNotNull(service.obj("resultRef"))
    else -> service.array("references").orEmpty().mapNotNull { it as? JsonObject }
}

/** The free-form payload the reference preview reads, by type. */
private fun referenceContent(store: Store, ref: JsonObject): JsonObject? {
    val type = ref.string("targetType") ?: return null
    val target = referenceTarget(store, type, ref.string("targetId") ?: return null) ?: return null
    val common = arrayOf(
        "type" to type,
        "id" to target.docId(),
        "title" to (target.string("title") ?: target.string("fileName")).orEmpty(),
        "description" to target.string("description"),
    )
    return when (type) {
        "note" -> jsonOf(
            *common,
            "content" to (target["content"] ?: target["contentV2"] ?: jsonOf("v" to 1, "lines" to JsonArray(emptyList()))),
            "media" to (target.array("media") ?: JsonArray(emptyList())),
        )
        "doc" -> jsonOf(
            *common,
            "renderDoc" to (
                target.obj("renderDoc")
                    ?: jsonOf("version" to (target.double("renderVersion") ?: 1.0), "blocks" to (target.array("blocks") ?: JsonArray(emptyList())))
                ),
            "charts" to (target.obj("charts") ?: JsonObject(emptyMap())),
        )
        "slide" -> jsonOf(
            *common,
            "canvasW" to (target.double("canvasW") ?: 1280.0),
            "canvasH" to (target.double("canvasH") ?: 720.0),
            "cards" to (target.array("cards") ?: target.array("pages") ?: JsonArray(emptyList())),
        )
        else -> jsonOf(*common, "mime" to target.string("mime"))
    }
}

/**
 * Whether [imageId] is an image of a note referenced by a request that [userId] sees, so that the
 * preview of the reference can show it (used by ImageFunctions.readableImage).
 */
internal fun imageInServiceReference(store: Store, imageId: String, userId: String): Boolean =
    store.table(SPACE_SERVICES).all().any { service ->
        val visible = runCatching { visibleService(store, service.docId(), userId) }.isSuccess
        visible && (referencesOf(service, "reference") + referencesOf(service, "result")).any { ref ->
            ref.string("targetType") == "note" &&
                ref.string("targetId")?.let { store.table(NOTES).get(it) }?.array("media").orEmpty()
                    .any { (it as? JsonObject)?.string("imageId") == imageId }
        }
    }

// ---- picker and asset uploads

private fun registerPickerAndAssetFunctions(functions: FunctionRegistry) {
    // ContentPickerPageResponse {ok, page, continueCursor, isDone}: the caller's own items of a
    // type whose title holds the query, latest first; the cursor is the offset of the next page.
    functions.query("content/picker:listSelectableContent") { call ->
        answer {
            val me = call.requireUser().docId()
            val type = call.string("type")
            val query = call.string("query")?.trim().orEmpty()
            val items = when (type) {
                "note" -> call.store.table(NOTES).find { it.string("ownerId") == me && (it.string("status") ?: "active") == "active" }
                    .map { pickerItem(it, type, it.string("title").orEmpty(), null) }
                "doc", "slide" -> call.store.table(CONTENTS).find { it.string("authorId") == me && contentTypeOf(it) == type }
                    .map { pickerItem(it, type, it.string("title").orEmpty(), it.string("description")) }
                "fileAsset" -> call.store.table(ASSETS).find { it.string("ownerId") == me }
                    .map { pickerItem(it, type, it.string("fileName").orEmpty(), it.string("mime")) }
                else -> throw Refused("INVALID_CONTENT_TYPE", "不支持的内容类型")
            }.filter { query.isEmpty() || it.string("title")!!.contains(query, ignoreCase = true) }
                .sortedByDescending { it.double("updatedAt") ?: 0.0 }
            val options = call.obj("paginationOpts")
            val numItems = (options?.double("numItems") ?: 20.0).toInt().coerceIn(1, 100)
            val start = options?.string("cursor")?.toIntOrNull()?.coerceIn(0, items.size) ?: 0
            val end = (start + numItems).coerceAtMost(items.size)
            val isDone = end >= items.size
            jsonOf(
                "ok" to true,
                "page" to items.subList(start, end),
                "continueCursor" to if (isDone) null else end.toString(),
                "isDone" to isDone,
            )
        }
    }

    // PreparedAssetUpload: a PUT of the raw file to this server's file store.
    functions.action("mobile/native/asset/upload:prepareAssetUpload") { call ->
        val me = call.requireUser().docId()
        val accessMode = call.string("accessMode")?.takeIf { it == "public" || it == "private" }
            ?: throw FunctionError("INVALID_ACCESS_MODE", "不支持的访问方式")
        val bytes = call.double("bytes") ?: 0.0
        if (bytes <= 0.0) throw FunctionError("ASSET_SIZE_INVALID", "文件大小无效")
        if (bytes > ASSET_MAX_BYTES) throw FunctionError("ASSET_TOO_LARGE", "文件过大")
        val mime = call.string("mime")?.trim()?.takeIf { it.isNotEmpty() } ?: "application/octet-stream"
        val fileName = call.string("fileName")?.substringAfterLast('/')?.trim()?.takeIf { it.isNotEmpty() } ?: "file"
        val extension = listOf(fileName.substringAfterLast('.', ""), mime.substringAfter('/').substringBefore(';').substringBefore('+'))
            .firstOrNull { it.isNotEmpty() && it.length <= 8 && it.all { c -> c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' } } ?: "bin"
        val objectKey = "assets/$me/" + call.store.randomToken("asset") + "." + extension
        jsonOf(
            "provider" to "aliyun-oss",
            "accessMode" to accessMode,
            "upload" to jsonOf(
                "mode" to "put",
                "method" to "PUT",
                "uploadUrl" to call.server.fileUrl(objectKey),
                "headers" to mapOf("Content-Type" to mime),
                "expiresSec" to UPLOAD_EXPIRES_SEC,
            ),
            "target" to jsonOf(
                "bucket" to "stand-in",
                "region" to "local",
                "objectKey" to objectKey,
                "fileName" to fileName,
                "scene" to (call.string("scene")?.trim()?.takeIf { it.isNotEmpty() } ?: "default"),
            ),
        )
    }

    // The new asset's id as a JSON string; finalizing the same object again gives the same id.
    functions.action("mobile/native/asset/upload:finalizeAssetUpload") { call ->
        val me = call.requireUser().docId()
        val objectKey = call.requireString("objectKey")
        if (!objectKey.startsWith("assets/$me/")) throw FunctionError("ASSET_OBJECT_KEY_INVALID", "文件路径无效")
        val blob = call.store.blob(objectKey) ?: throw FunctionError("ASSET_UPLOAD_NOT_FOUND", "文件尚未上传")
        val assets = call.store.table(ASSETS)
        val asset = assets.first { it.string("objectKey") == objectKey }
            ?: assets.insert(
                jsonOf(
                    "ownerId" to me,
                    "accessMode" to (call.string("accessMode")?.takeIf { it == "public" } ?: "private"),
                    "scene" to (call.string("scene") ?: "default"),
                    "objectKey" to objectKey,
                    "bucket" to (call.string("bucket") ?: "stand-in"),
                    "region" to (call.string("region") ?: "local"),
                    "fileName" to (call.string("fileName") ?: objectKey.substringAfterLast('/')),
                    "mime" to (call.string("mime") ?: blob.contentType),
                    "bytes" to blob.bytes.size.toDouble(),
                    "createdAt" to now(),
                ),
            )
        JsonPrimitive(asset.docId())
    }
}

private fun pickerItem(doc: JsonObject, type: String, title: String, description: String?): JsonObject = jsonOf(
    "id" to doc.docId(),
    "type" to type,
    "title" to title,
    "description" to description,
    "updatedAt" to (doc.double("updatedAt") ?: doc.double("createdAt") ?: 0.0),
)

// ---- small helpers

private fun now(): Double = System.currentTimeMillis().toDouble()

private fun JsonObject.docId(): String = string("id")!!

/** The caller's id, or the refusal the reading screens show as "please sign in". */
private fun signedIn(call: FunctionCall): String = call.userId ?: throw Refused("UNAUTHORIZED", "请先登录")

private fun displayNameOf(user: JsonObject): String =
    user.string("name")?.takeIf { it.isNotBlank() } ?: "用户${user.string("phone").orEmpty().takeLast(4)}"
