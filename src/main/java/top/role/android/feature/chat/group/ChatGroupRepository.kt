/*
 * Group-chat operations are sent as calls on the raw client of ConvexMobileClient, each addressed
 * by a string function path with a map of named arguments. One live query streams a conversation's
 * detail, which may be null. Every other method is a suspend mutation that returns a typed result.
 */
package top.role.android.feature.chat.group

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.chat.MobileConversationDetail
import top.role.android.core.model.chat.MobileCreateGroupResult
import top.role.android.core.model.chat.MobileGroupActionResult
import top.role.android.core.model.chat.MobileTransferGroupOwnerResult

/**
 * Holds no state of its own: each method builds its argument map per call and hands it straight to
 * convexClient.rawClient.
 */
class ChatGroupRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * This is a subscription rather than a one-shot read, so collectors receive a new Result on
     * each emission, and errors can arrive as failed Result values.
     */
    fun observeConversation(conversationId: String): Flow<Result<MobileConversationDetail?>> =
        convexClient.rawClient.subscribe<MobileConversationDetail?>(
            "mobile/native/chat/conversation:getConversation",
            mapOf("conversationId" to conversationId),
        )

    /**
     * The map keys must match the mutation's argument names.
     */
    suspend fun createGroup(
        title: String,
        memberUserIds: List<String>,
    ): MobileCreateGroupResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:createGroup",
            mapOf(
                "title" to title,
                "memberUserIds" to memberUserIds,
            ),
        )

    suspend fun updateGroupTitle(
        conversationId: String,
        title: String,
    ): MobileGroupActionResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:updateGroup",
            mapOf(
                "conversationId" to conversationId,
                "title" to title,
            ),
        )

    suspend fun addMembers(
        conversationId: String,
        userIds: List<String>,
    ): MobileGroupActionResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:addGroupMembers",
            mapOf(
                "conversationId" to conversationId,
                "userIds" to userIds,
            ),
        )

    /**
     * Removes one user per call, while addMembers takes a list.
     */
    suspend fun removeMember(
        conversationId: String,
        userId: String,
    ): MobileGroupActionResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:removeGroupMember",
            mapOf(
                "conversationId" to conversationId,
                "userId" to userId,
            ),
        )

    suspend fun leaveGroup(conversationId: String): MobileGroupActionResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:leaveConversation",
            mapOf("conversationId" to conversationId),
        )

    /**
     * This method returns MobileTransferGroupOwnerResult, not the MobileGroupActionResult shared
     * by the other group edits.
     */
    suspend fun transferOwner(
        conversationId: String,
        targetUserId: String,
    ): MobileTransferGroupOwnerResult =
        convexClient.rawClient.mutation(
            "mobile/native/chat/group:transferGroupOwner",
            mapOf(
                "conversationId" to conversationId,
                "targetUserId" to targetUserId,
            ),
        )
}
