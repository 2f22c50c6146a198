/*
 * Part of the stand-in for the app's servers (DESIGN §4): the chat area's Convex functions —
 * conversations and their messages (chat/conversation:*, chat/message:*), chat pictures
 * (chat/image:*), friends and invites (friend/index:*) and groups (chat/group:*) — as the app's
 * chat repositories call them and its core/model/chat classes decode them. Times are epoch ms.
 *
 * Tables:
 *   "conversations"       {id, kind ("direct"|"group"), pairKey? (direct: the two users' pair key),
 *                          title? (groups), avatarUrl?, contextType?, contextId?, createdAt,
 *                          updatedAt, lastMessageId?, lastMessageAt?, lastMessageText?, lastSenderId?}
 *   "conversationMembers" {id, conversationId, userId, role ("owner"|"member"), joinedAt,
 *                          lastReadAt?, lastOpenedAt?, hiddenAt?}; a member that left or was
 *                          removed has no document. hiddenAt ("hide for me") hides the conversation
 *                          from that member's list until a message newer than it arrives.
 *   "messages"            {id, conversationId, senderId, kind ("text"|"image"), text? (image: the
 *                          caption), imageId?, replyToMessageId?, createdAt, deletedAt? (recalled),
 *                          hiddenFor? ([userId], "delete for me")}
 *   "friendships"         {id, pairKey ("<smaller id>:<larger id>"), userIds ([a, b]), createdAt}
 *   "friendInvites"       {id, pairKey, fromUserId, toUserId, status ("pending"|"accepted"|
 *                          "rejected"), message?, createdAt, updatedAt}
 * Read, not written: "images" (ImageFunctions.kt), "blocks" {blockerId, blockedId} (written by the
 * account area's block functions), and "users", whose optional "number" is the user number the
 * app shows and searches (absent: 10000 + the user's position in the table).
 *
 * Rules: only members read or write a conversation (else NOT_CONVERSATION_PARTICIPANT; a
 * conversation the caller is not in reads as null). In a direct conversation sending fails with
 * USER_BLOCKED (caller blocked the other), BLOCKED_BY_USER (the other blocked the caller) or
 * NOT_FRIEND; empty text is refused (MESSAGE_TEXT_REQUIRED); a reply must name a message of the
 * same conversation (REPLY_MESSAGE_NOT_FOUND); only the sender recalls
 * (ONLY_SENDER_CAN_RECALL_MESSAGE). An accepted invite makes both friends and opens their direct
 * conversation. Groups: members added must be the caller's friends; only the owner removes members
 * or hands over ownership; the owner leaves only after handing it over (or as the last member).
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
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
import top.role.backend.string

private const val CONVERSATIONS = "conversations"
private const val MEMBERS = "conversationMembers"
private const val MESSAGES = "messages"
private const val FRIENDSHIPS = "friendships"
private const val INVITES = "friendInvites"
private const val BLOCKS = "blocks"

private const val RECALLED_TEXT = "消息已撤回"
private const val IMAGE_TEXT = "[图片]"

fun registerChatFunctions(functions: FunctionRegistry) {
    registerConversationFunctions(functions)
    registerMessageFunctions(functions)
    registerFriendFunctions(functions)
    registerGroupFunctions(functions)
}

// ---- conversations

private fun registerConversationFunctions(functions: FunctionRegistry) {
    // List<MobileConversationListItem>, the latest first; conversations hidden for me are left out.
    functions.query("mobile/native/chat/conversation:listConversations") { call ->
        val me = call.me()
        val store = call.store
        val items = store.table(MEMBERS).find { it.string("userId") == me }.mapNotNull { member ->
            val conversation = store.table(CONVERSATIONS).get(member.string("conversationId")!!)
            if (conversation == null || isHidden(conversation, member)) null else conversation to member
        }.sortedByDescending { (conversation, _) -> conversation.double("lastMessageAt") ?: conversation.double("updatedAt") ?: 0.0 }
        JsonArray(items.map { (conversation, member) -> conversationJson(store, conversation, member, me, detail = false) })
    }

    functions.mutation("mobile/native/chat/conversation:hideConversationForMe") { call ->
        val (_, member) = call.participant(call.requireString("conversationId"))
        call.store.table(MEMBERS).patch(member.id(), "hiddenAt" to now())
        ok()
    }

    // MobileConversationDetail, or null when there is no such conversation or I am not in it.
    functions.query("mobile/native/chat/conversation:getConversation") { call ->
        val me = call.me()
        val conversationId = call.requireString("conversationId")
        val conversation = call.store.table(CONVERSATIONS).get(conversationId)
        val member = conversation?.let { memberOf(call.store, conversationId, me) }
        if (conversation == null || member == null) JsonNull
        else conversationJson(call.store, conversation, member, me, detail = true)
    }

    functions.mutation("mobile/native/chat/conversation:markConversationOpened") { call ->
        val (_, member) = call.participant(call.requireString("conversationId"))
        val now = now()
        call.store.table(MEMBERS).patch(member.id(), "lastReadAt" to now, "lastOpenedAt" to now)
        ok()
    }
}

// ---- messages and pictures

private fun registerMessageFunctions(functions: FunctionRegistry) {
    // MobileChatMessagePage: the newest messages first; continueCursor is the id of the oldest
    // message of the page, the next page holds the messages before it.
    functions.query("mobile/native/chat/message:listMessagesPaginated") { call ->
        val me = call.me()
        val (conversation, _) = call.participant(call.requireString("conversationId"))
        val options = call.obj("paginationOpts")
        val numItems = (options?.double("numItems") ?: 30.0).toInt().coerceIn(1, 200)
        val cursor = options?.string("cursor")?.takeIf { it.isNotEmpty() }
        val all = messagesOf(call.store, conversation.id())
        val end = if (cursor == null) all.size else all.indexOfFirst { it.id() == cursor }.coerceAtLeast(0)
        val older = all.subList(0, end).filter { me !in hiddenFor(it) }
        val page = older.takeLast(numItems)
        val isDone = page.size == older.size
        // The cursor is a message id, and continueCursor is null once the last page is reached;
        // Convex's own paginate instead hands out opaque cursor strings and always gives a string
        // continueCursor, even when isDone is true.
        jsonOf(
            "page" to page.asReversed().map { messageJson(call.store, it, me) },
            "isDone" to isDone,
            "continueCursor" to if (isDone) null else page.first().id(),
        )
    }

    functions.mutation("mobile/native/chat/message:sendTextMessage") { call ->
        val me = call.me()
        val (conversation, _) = call.participant(call.requireString("conversationId"))
        val text = call.string("text")?.trim().orEmpty()
        if (text.isEmpty()) throw FunctionError("MESSAGE_TEXT_REQUIRED", "消息不能为空")
        val replyTo = replyTarget(call, conversation)
        checkCanSend(call.store, conversation, me)
        val message = addMessage(call.store, conversation, me, "text", text, null, replyTo, summary = text)
        jsonOf("ok" to true, "messageId" to message.id())
    }

    functions.mutation("mobile/native/chat/message:recallMessage") { call ->
        val me = call.me()
        val message = call.store.table(MESSAGES).get(call.requireString("messageId"))
            ?: throw FunctionError("MESSAGE_NOT_FOUND", "消息不存在")
        val (conversation, _) = call.participant(message.string("conversationId")!!)
        if (message.string("senderId") != me) throw FunctionError("ONLY_SENDER_CAN_RECALL_MESSAGE", "只能撤回自己发送的消息")
        if (message.double("deletedAt") == null) {
            call.store.table(MESSAGES).patch(message.id(), "deletedAt" to now())
            if (conversation.string("lastMessageId") == message.id()) {
                call.store.table(CONVERSATIONS).patch(conversation.id(), "lastMessageText" to RECALLED_TEXT)
            }
        }
        ok()
    }

    functions.mutation("mobile/native/chat/message:deleteMessageForMe") { call ->
        val me = call.me()
        val message = call.store.table(MESSAGES).get(call.requireString("messageId"))
            ?: throw FunctionError("MESSAGE_NOT_FOUND", "消息不存在")
        call.participant(message.string("conversationId")!!)
        val hidden = hiddenFor(message)
        if (me !in hidden) call.store.table(MESSAGES).patch(message.id(), "hiddenFor" to hidden + me)
        ok()
    }

    // MobileSendImageMessageResult; the image must be mine and uploaded for scene "conversation".
    functions.action("mobile/native/chat/image:sendImageMessage") { call ->
        val me = call.me()
        val (conversation, _) = call.participant(call.requireString("conversationId"))
        val imageId = call.requireString("imageId")
        val image = call.store.table(IMAGES).get(imageId) ?: throw FunctionError("IMAGE_NOT_FOUND", "图片不存在")
        if (image.string("ownerId") != me) throw FunctionError("IMAGE_NOT_OWNED_BY_USER", "不能使用他人的图片")
        if (image.string("scene") != "conversation") throw FunctionError("IMAGE_NOT_CONVERSATION_IMAGE", "图片不是聊天图片")
        val replyTo = replyTarget(call, conversation)
        checkCanSend(call.store, conversation, me)
        val caption = call.string("caption")?.trim()?.takeIf { it.isNotEmpty() }
        val message = addMessage(call.store, conversation, me, "image", caption, imageId, replyTo, summary = IMAGE_TEXT)
        jsonOf("ok" to true, "messageId" to message.id(), "imageId" to imageId)
    }

    // MobileChatImagePreviewResult: the stand-in's delivery URL of the image's object.
    functions.action("mobile/native/chat/image:getImagePreviewUrl") { call ->
        val me = call.me()
        val image = readableImage(call, call.requireString("imageId"), me)
        jsonOf(
            "imageId" to image.id(),
            "kind" to (call.string("kind") ?: "original"),
            "url" to call.server.fileUrl(image.string("objectKey")!!),
            "expiresSec" to (call.double("expiresSec")?.takeIf { it > 0 } ?: 1800.0),
        )
    }
}

/** Whether [userId] is in a conversation where [imageId] was sent and not recalled. */
internal fun imageSentToMember(call: FunctionCall, imageId: String, userId: String): Boolean =
    call.store.table(MESSAGES).find { it.string("imageId") == imageId && it.double("deletedAt") == null }
        .any { memberOf(call.store, it.string("conversationId")!!, userId) != null }

// ---- friends and invites

private fun registerFriendFunctions(functions: FunctionRegistry) {
    // List<MobileFriendItem>, the newest friendship first.
    functions.query("mobile/native/friend/index:listFriends") { call ->
        val me = call.me()
        val store = call.store
        JsonArray(
            store.table(FRIENDSHIPS).find { me in pairOf(it) }
                .sortedByDescending { it.double("createdAt") ?: 0.0 }
                .mapNotNull { friendship ->
                    val other = pairOf(friendship).first { it != me }
                    if (!isLiveUser(store, other)) return@mapNotNull null
                    jsonOf(
                        "friendshipId" to friendship.id(),
                        "pairKey" to friendship.string("pairKey"),
                        "createdAt" to (friendship.double("createdAt") ?: 0.0),
                        "user" to userMeta(store, other),
                    )
                },
        )
    }

    // List<MobileFriendInviteItem>: pending invites to me (incoming) and from me (outgoing).
    functions.query("mobile/native/friend/index:listFriendInvites") { call ->
        val me = call.me()
        val store = call.store
        JsonArray(
            store.table(INVITES).find {
                it.string("status") == "pending" && (it.string("fromUserId") == me || it.string("toUserId") == me)
            }.sortedByDescending { it.double("updatedAt") ?: 0.0 }.mapNotNull { invite ->
                val incoming = invite.string("toUserId") == me
                val other = invite.string(if (incoming) "fromUserId" else "toUserId")!!
                if (!isLiveUser(store, other)) return@mapNotNull null
                jsonOf(
                    "inviteId" to invite.id(),
                    "pairKey" to invite.string("pairKey"),
                    "direction" to if (incoming) "incoming" else "outgoing",
                    "createdAt" to (invite.double("createdAt") ?: 0.0),
                    "updatedAt" to (invite.double("updatedAt") ?: invite.double("createdAt") ?: 0.0),
                    "message" to invite.string("message"),
                    "user" to userMeta(store, other),
                )
            },
        )
    }

    // MobileFriendActionResult; makes both friends and opens their direct conversation.
    functions.mutation("mobile/native/friend/index:acceptFriendInvite") { call ->
        val me = call.me()
        val invite = incomingInvite(call, me)
        val other = invite.string("fromUserId")!!
        val friendship = befriend(call.store, me, other)
        call.store.table(INVITES).patch(invite.id(), "status" to "accepted", "updatedAt" to now())
        val conversation = openDirect(call.store, me, other)
        jsonOf(
            "ok" to true,
            "friendshipId" to friendship.id(),
            "conversationId" to conversation.id(),
            "inviteId" to invite.id(),
            "status" to "accepted",
            "user" to userMeta(call.store, other),
        )
    }

    functions.mutation("mobile/native/friend/index:rejectFriendInvite") { call ->
        val me = call.me()
        val invite = incomingInvite(call, me)
        call.store.table(INVITES).patch(invite.id(), "status" to "rejected", "updatedAt" to now())
        jsonOf(
            "ok" to true,
            "inviteId" to invite.id(),
            "status" to "rejected",
            "user" to userMeta(call.store, invite.string("fromUserId")!!),
        )
    }

    // MobileOpenFriendConversationResult; refusals are replies with ok=false and the code the app
    // maps (USER_NOT_FOUND, CANNOT_MESSAGE_SELF, NOT_FRIENDS).
    functions.mutation("mobile/native/friend/index:openDirectConversationWithUser") { call ->
        val me = call.me()
        val target = call.string("targetUserId")?.takeIf { it.isNotBlank() }
        val friendship = target?.let { friendshipOf(call.store, me, it) }
        when {
            target == null || !isLiveUser(call.store, target) -> jsonOf("ok" to false, "code" to "USER_NOT_FOUND")
            target == me -> jsonOf("ok" to false, "code" to "CANNOT_MESSAGE_SELF")
            friendship == null -> jsonOf("ok" to false, "code" to "NOT_FRIENDS")
            else -> jsonOf(
                "ok" to true,
                "conversationId" to openDirect(call.store, me, target).id(),
                "friendshipId" to friendship.id(),
            )
        }
    }

    // MobileFriendActionResult with status "pending" (invite sent or already pending), "accepted"
    // (the target had invited me: now friends) or "friend" (already friends).
    functions.mutation("mobile/native/friend/index:sendFriendInvite") { call ->
        val me = call.me()
        val store = call.store
        val target = call.string("targetUserId")?.takeIf { it.isNotBlank() && isLiveUser(store, it) }
            ?: throw FunctionError("USER_NOT_FOUND", "用户不存在")
        if (target == me) throw FunctionError("CANNOT_INVITE_SELF", "不能添加自己为好友")
        if (isBlocked(store, me, target)) throw FunctionError("USER_BLOCKED", "你已将对方加入黑名单")
        if (isBlocked(store, target, me)) throw FunctionError("BLOCKED_BY_USER", "当前无法添加对方为好友")
        val user = userMeta(store, target)
        friendshipOf(store, me, target)?.let { friendship ->
            return@mutation jsonOf("ok" to true, "friendshipId" to friendship.id(), "status" to "friend", "user" to user)
        }
        val pending = store.table(INVITES).find { it.string("pairKey") == pairKey(me, target) && it.string("status") == "pending" }
        pending.firstOrNull { it.string("fromUserId") == target }?.let { incoming ->
            val friendship = befriend(store, me, target)
            store.table(INVITES).patch(incoming.id(), "status" to "accepted", "updatedAt" to now())
            return@mutation jsonOf(
                "ok" to true,
                "friendshipId" to friendship.id(),
                "conversationId" to openDirect(store, me, target).id(),
                "inviteId" to incoming.id(),
                "status" to "accepted",
                "user" to user,
            )
        }
        val now = now()
        val invite = pending.firstOrNull()
            ?.let { store.table(INVITES).patch(it.id(), "updatedAt" to now)!! }
            ?: store.table(INVITES).insert(
                jsonOf(
                    "pairKey" to pairKey(me, target),
                    "fromUserId" to me,
                    "toUserId" to target,
                    "status" to "pending",
                    "createdAt" to now,
                    "updatedAt" to now,
                ),
            )
        jsonOf("ok" to true, "inviteId" to invite.id(), "status" to "pending", "user" to user)
    }

    // List<MobileFriendLookupItem>: users whose number or id equals the query or whose name
    // contains it, with my relation to each.
    functions.query("mobile/native/friend/index:lookupUsers") { call ->
        val me = call.me()
        val store = call.store
        val query = call.string("query")?.trim().orEmpty()
        val limit = (call.double("limit") ?: 10.0).toInt().coerceIn(1, 50)
        if (query.isEmpty()) return@query JsonArray(emptyList())
        val users = store.users.all()
        val found = users.filter { user ->
            user.bool("deleted") != true && (
                user.id() == query ||
                    userNumber(store, user.id()).toLong().toString() == query ||
                    user.string("name")?.contains(query, ignoreCase = true) == true
                )
        }.take(limit)
        JsonArray(found.map { user -> lookupItem(store, me, user.id()) })
    }
}

private fun lookupItem(store: Store, me: String, userId: String): JsonObject {
    val friendship = friendshipOf(store, me, userId)
    val pending = store.table(INVITES).first { it.string("pairKey") == pairKey(me, userId) && it.string("status") == "pending" }
    val relation = when {
        userId == me -> "self"
        friendship != null -> "friend"
        pending?.string("toUserId") == me -> "incomingPending"
        pending != null -> "outgoingPending"
        else -> "none"
    }
    return jsonOf(
        "user" to userMeta(store, userId),
        "relation" to relation,
        "pendingInviteId" to if (relation.endsWith("Pending")) pending?.id() else null,
        "friendshipId" to friendship?.id(),
    )
}

private fun incomingInvite(call: FunctionCall, me: String): JsonObject =
    call.string("inviteId")?.let { call.store.table(INVITES).get(it) }
        ?.takeIf { it.string("toUserId") == me && it.string("status") == "pending" }
        ?: throw FunctionError("INVITE_NOT_FOUND", "好友申请不存在或已处理")

// ---- groups

private fun registerGroupFunctions(functions: FunctionRegistry) {
    // MobileCreateGroupResult; the caller is the owner, the members must be the caller's friends.
    functions.mutation("mobile/native/chat/group:createGroup") { call ->
        val me = call.me()
        val title = requireTitle(call)
        val memberIds = friendIds(call, call.array("memberUserIds"), me)
        val now = now()
        val conversation = call.store.table(CONVERSATIONS).insert(
            jsonOf("kind" to "group", "title" to title, "createdAt" to now, "updatedAt" to now),
        )
        addMember(call.store, conversation.id(), me, "owner", now)
        memberIds.forEach { addMember(call.store, conversation.id(), it, "member", now) }
        jsonOf("ok" to true, "conversationId" to conversation.id())
    }

    functions.mutation("mobile/native/chat/group:updateGroup") { call ->
        val (conversation, _) = call.groupParticipant()
        call.store.table(CONVERSATIONS).patch(conversation.id(), "title" to requireTitle(call), "updatedAt" to now())
        ok()
    }

    functions.mutation("mobile/native/chat/group:addGroupMembers") { call ->
        val me = call.me()
        val (conversation, _) = call.groupParticipant()
        val now = now()
        friendIds(call, call.array("userIds"), me)
            .filter { memberOf(call.store, conversation.id(), it) == null }
            .forEach { addMember(call.store, conversation.id(), it, "member", now) }
        call.store.table(CONVERSATIONS).patch(conversation.id(), "updatedAt" to now)
        ok()
    }

    functions.mutation("mobile/native/chat/group:removeGroupMember") { call ->
        val me = call.me()
        val (conversation, member) = call.groupParticipant()
        if (member.string("role") != "owner") throw FunctionError("ONLY_GROUP_OWNER_CAN_REMOVE_MEMBER", "只有群主可以移除成员")
        val userId = call.requireString("userId")
        if (userId == me) throw FunctionError("CANNOT_REMOVE_SELF", "群主不能移除自己")
        val target = memberOf(call.store, conversation.id(), userId)
            ?: throw FunctionError("MEMBER_NOT_FOUND", "该用户不在群聊中")
        call.store.table(MEMBERS).delete(target.id())
        call.store.table(CONVERSATIONS).patch(conversation.id(), "updatedAt" to now())
        ok()
    }

    functions.mutation("mobile/native/chat/group:leaveConversation") { call ->
        val (conversation, member) = call.groupParticipant()
        val others = call.store.table(MEMBERS).find { it.string("conversationId") == conversation.id() && it.id() != member.id() }
        if (member.string("role") == "owner" && others.isNotEmpty()) {
            throw FunctionError("GROUP_OWNER_MUST_TRANSFER_BEFORE_LEAVING", "请先转让群主后再退出群聊")
        }
        call.store.table(MEMBERS).delete(member.id())
        call.store.table(CONVERSATIONS).patch(conversation.id(), "updatedAt" to now())
        ok()
    }

    // MobileTransferGroupOwnerResult; handing it to the owner itself changes nothing.
    functions.mutation("mobile/native/chat/group:transferGroupOwner") { call ->
        val me = call.me()
        val (conversation, member) = call.groupParticipant()
        if (member.string("role") != "owner") throw FunctionError("ONLY_GROUP_OWNER_CAN_TRANSFER", "只有群主可以转让群主")
        val targetId = call.requireString("targetUserId")
        if (targetId == me) {
            return@mutation jsonOf("ok" to true, "changed" to false, "reason" to "ALREADY_OWNER", "ownerId" to me)
        }
        val target = memberOf(call.store, conversation.id(), targetId)
            ?: throw FunctionError("MEMBER_NOT_FOUND", "该用户不在群聊中")
        call.store.table(MEMBERS).patch(target.id(), "role" to "owner")
        call.store.table(MEMBERS).patch(member.id(), "role" to "member")
        call.store.table(CONVERSATIONS).patch(conversation.id(), "updatedAt" to now())
        jsonOf("ok" to true, "changed" to true, "ownerId" to targetId)
    }
}

private fun requireTitle(call: FunctionCall): String =
    call.string("title")?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw FunctionError("GROUP_TITLE_REQUIRED", "请输入群名称")

/** The distinct user ids of [ids] other than me; each must be a live user and my friend. */
private fun friendIds(call: FunctionCall, ids: JsonArray?, me: String): List<String> =
    ids.orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.takeIf { id -> id.isNotBlank() } }
        .distinct().filter { it != me }.onEach { id ->
            if (!isLiveUser(call.store, id)) throw FunctionError("USER_NOT_FOUND", "用户不存在")
            if (friendshipOf(call.store, me, id) == null) throw FunctionError("NOT_FRIEND", "只能添加好友")
        }

// ---- shared helpers

private fun now(): Double = System.currentTimeMillis().toDouble()

private fun ok(): JsonObject = jsonOf("ok" to true)

private fun JsonObject.id(): String = string("id")!!

private fun FunctionCall.me(): String = requireUser().id()

/** The conversation and my member document, or NOT_CONVERSATION_PARTICIPANT. */
private fun FunctionCall.participant(conversationId: String): Pair<JsonObject, JsonObject> {
    val me = me()
    val conversation = store.table(CONVERSATIONS).get(conversationId)
    val member = conversation?.let { memberOf(store, conversationId, me) }
    if (conversation == null || member == null) throw FunctionError("NOT_CONVERSATION_PARTICIPANT", "你不在该会话中")
    return conversation to member
}

private fun FunctionCall.groupParticipant(): Pair<JsonObject, JsonObject> {
    val found = participant(requireString("conversationId"))
    if (found.first.string("kind") != "group") throw FunctionError("NOT_GROUP_CONVERSATION", "该会话不是群聊")
    return found
}

private fun memberOf(store: Store, conversationId: String, userId: String): JsonObject? =
    store.table(MEMBERS).first { it.string("conversationId") == conversationId && it.string("userId") == userId }

private fun membersOf(store: Store, conversationId: String): List<JsonObject> =
    store.table(MEMBERS).find { it.string("conversationId") == conversationId }

private fun addMember(store: Store, conversationId: String, userId: String, role: String, now: Double) {
    store.table(MEMBERS).insert(
        jsonOf("conversationId" to conversationId, "userId" to userId, "role" to role, "joinedAt" to now, "lastReadAt" to now),
    )
}

private fun isHidden(conversation: JsonObject, member: JsonObject): Boolean {
    val hiddenAt = member.double("hiddenAt") ?: return false
    val lastMessageAt = conversation.double("lastMessageAt") ?: return true
    return lastMessageAt <= hiddenAt
}

/** The messages of a conversation, oldest first. */
private fun messagesOf(store: Store, conversationId: String): List<JsonObject> =
    store.table(MESSAGES).find { it.string("conversationId") == conversationId }.sortedBy { it.double("createdAt") ?: 0.0 }

private fun hiddenFor(message: JsonObject): List<String> =
    message.array("hiddenFor").orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

private fun replyTarget(call: FunctionCall, conversation: JsonObject): JsonObject? {
    val replyId = call.string("replyToMessageId")?.takeIf { it.isNotBlank() } ?: return null
    return call.store.table(MESSAGES).get(replyId)?.takeIf { it.string("conversationId") == conversation.id() }
        ?: throw FunctionError("REPLY_MESSAGE_NOT_FOUND", "回复的消息不存在")
}

/** In a direct conversation: refuses when either blocked the other or they are not friends. */
private fun checkCanSend(store: Store, conversation: JsonObject, me: String) {
    if (conversation.string("kind") != "direct") return
    val other = membersOf(store, conversation.id()).map { it.string("userId")!! }.firstOrNull { it != me } ?: return
    if (isBlocked(store, me, other)) throw FunctionError("USER_BLOCKED", "你已将对方加入黑名单")
    if (isBlocked(store, other, me)) throw FunctionError("BLOCKED_BY_USER", "当前无法向对方发送消息")
    if (friendshipOf(store, me, other) == null) throw FunctionError("NOT_FRIEND", "你们当前不是好友")
}

private fun addMessage(
    store: Store,
    conversation: JsonObject,
    senderId: String,
    kind: String,
    text: String?,
    imageId: String?,
    replyTo: JsonObject?,
    summary: String,
): JsonObject {
    // Strictly after the conversation's last message, so the order of sending is the order kept.
    val createdAt = maxOf(now(), (conversation.double("lastMessageAt") ?: 0.0) + 1)
    val message = store.table(MESSAGES).insert(
        jsonOf(
            "conversationId" to conversation.id(),
            "senderId" to senderId,
            "kind" to kind,
            "text" to text,
            "imageId" to imageId,
            "replyToMessageId" to replyTo?.id(),
            "createdAt" to createdAt,
        ),
    )
    store.table(CONVERSATIONS).patch(
        conversation.id(),
        "lastMessageId" to message.id(),
        "lastMessageAt" to createdAt,
        "lastMessageText" to summary,
        "lastSenderId" to senderId,
        "updatedAt" to createdAt,
    )
    memberOf(store, conversation.id(), senderId)?.let { store.table(MEMBERS).patch(it.id(), "lastReadAt" to createdAt) }
    return message
}

private fun messageJson(store: Store, message: JsonObject, me: String): JsonObject {
    val recalled = message.double("deletedAt") != null
    val senderId = message.string("senderId")!!
    val imageId = message.string("imageId")
    val replyTo = message.string("replyToMessageId")?.let { store.table(MESSAGES).get(it) }
    return jsonOf(
        "messageId" to message.id(),
        "conversationId" to message.string("conversationId"),
        "senderId" to senderId,
        "sender" to userMeta(store, senderId),
        "mine" to (senderId == me),
        "kind" to (message.string("kind") ?: "text"),
        "text" to if (recalled) null else message.string("text"),
        "attachments" to if (recalled || imageId == null) null else listOf(jsonOf("imageId" to imageId)),
        "replyToMessageId" to message.string("replyToMessageId"),
        "replyTo" to replyTo?.let { reply ->
            val replyRecalled = reply.double("deletedAt") != null
            jsonOf(
                "messageId" to reply.id(),
                "senderId" to reply.string("senderId"),
                "senderName" to displayName(store, reply.string("senderId")!!),
                "kind" to (reply.string("kind") ?: "text"),
                "text" to if (replyRecalled) null else reply.string("text"),
                "imageId" to if (replyRecalled) null else reply.string("imageId"),
                "deleted" to replyRecalled,
            )
        },
        "createdAt" to (message.double("createdAt") ?: 0.0),
        "deletedAt" to message.double("deletedAt"),
    )
}

/** A MobileConversationListItem, or with [detail] a MobileConversationDetail, as [me] sees it. */
private fun conversationJson(store: Store, conversation: JsonObject, member: JsonObject, me: String, detail: Boolean): JsonObject {
    val members = membersOf(store, conversation.id())
    val lastReadAt = member.double("lastReadAt") ?: 0.0
    val unreadCount = store.table(MESSAGES).find {
        it.string("conversationId") == conversation.id() && it.string("senderId") != me &&
            it.double("deletedAt") == null && me !in hiddenFor(it) && (it.double("createdAt") ?: 0.0) > lastReadAt
    }.size
    val direct = conversation.string("kind") == "direct"
    val directUser = if (direct) members.map { it.string("userId")!! }.firstOrNull { it != me }?.let { userMeta(store, it) } else null
    val fields = linkedMapOf<String, Any?>(
        "conversationId" to conversation.id(),
        "kind" to (conversation.string("kind") ?: "direct"),
        "contextType" to conversation.string("contextType"),
        "contextId" to conversation.string("contextId"),
        "title" to conversation.string("title"),
        "avatarUrl" to conversation.string("avatarUrl"),
        "directUser" to directUser,
        "lastMessageAt" to conversation.double("lastMessageAt"),
        "lastMessageText" to conversation.string("lastMessageText"),
        "lastSenderId" to conversation.string("lastSenderId"),
        "lastReadAt" to lastReadAt,
        "unread" to (unreadCount > 0),
        "unreadCount" to unreadCount.toDouble(),
        "pinnedAt" to null,
        "muteUntil" to null,
        "notificationLevel" to "all",
        "updatedAt" to (conversation.double("updatedAt") ?: conversation.double("createdAt") ?: 0.0),
    )
    if (detail) {
        fields["members"] = members.map {
            jsonOf(
                "userId" to it.string("userId"),
                "role" to it.string("role"),
                "joinedAt" to it.double("joinedAt"),
                "user" to userMeta(store, it.string("userId")!!),
            )
        }
        fields["lastOpenedAt"] = member.double("lastOpenedAt")
        fields["createdAt"] = conversation.double("createdAt") ?: 0.0
    } else {
        fields["memberCount"] = members.size.toDouble()
    }
    return jsonOf(*fields.toList().toTypedArray())
}

/** My direct conversation with [other], made if absent; both are (again) members, shown to me. */
private fun openDirect(store: Store, me: String, other: String): JsonObject {
    val key = pairKey(me, other)
    val now = now()
    val conversation = store.table(CONVERSATIONS).first { it.string("kind") == "direct" && it.string("pairKey") == key }
        ?: store.table(CONVERSATIONS).insert(jsonOf("kind" to "direct", "pairKey" to key, "createdAt" to now, "updatedAt" to now))
    for (userId in listOf(me, other)) {
        if (memberOf(store, conversation.id(), userId) == null) addMember(store, conversation.id(), userId, "member", now)
    }
    memberOf(store, conversation.id(), me)?.let { store.table(MEMBERS).patch(it.id(), "hiddenAt" to null) }
    return conversation
}

private fun pairKey(a: String, b: String): String = if (a <= b) "$a:$b" else "$b:$a"

private fun pairOf(friendship: JsonObject): List<String> =
    friendship.array("userIds").orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }

private fun friendshipOf(store: Store, a: String, b: String): JsonObject? =
    store.table(FRIENDSHIPS).first { it.string("pairKey") == pairKey(a, b) }

private fun befriend(store: Store, a: String, b: String): JsonObject =
    friendshipOf(store, a, b) ?: store.table(FRIENDSHIPS).insert(
        jsonOf("pairKey" to pairKey(a, b), "userIds" to listOf(a, b).sorted(), "createdAt" to now()),
    )

private fun isBlocked(store: Store, blockerId: String, blockedId: String): Boolean =
    store.table(BLOCKS).first { it.string("blockerId") == blockerId && it.string("blockedId") == blockedId } != null

private fun isLiveUser(store: Store, userId: String): Boolean =
    store.user(userId)?.let { it.bool("deleted") != true } ?: false

/** The user's number: "number" in users, else 10000 + its position in the table. */
private fun userNumber(store: Store, userId: String): Double =
    store.user(userId)?.double("number")
        ?: (10000 + store.users.all().indexOfFirst { it.string("id") == userId }.coerceAtLeast(0)).toDouble()

private fun displayName(store: Store, userId: String): String {
    val user = store.user(userId)
    return user?.string("name")?.takeIf { it.isNotBlank() }
        ?: user?.string("phone")?.takeLast(4)?.let { "用户$it" }
        ?: userId
}

/** MobileChatUserMeta; phone and email are only said to exist, never shown. */
private fun userMeta(store: Store, userId: String): JsonObject {
    val user = store.user(userId)
    return jsonOf(
        "userId" to userId,
        "number" to userNumber(store, userId),
        "displayName" to displayName(store, userId),
        "avatarUrl" to user?.string("avatarUrl")?.takeIf { it.isNotBlank() },
        "hasEmail" to !user?.string("email").isNullOrBlank(),
        "hasPhone" to !user?.string("phone").isNullOrBlank(),
    )
}
