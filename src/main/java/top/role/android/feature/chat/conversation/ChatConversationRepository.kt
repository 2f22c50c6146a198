/*
 * Wraps the Convex client's raw subscription, mutation and action calls for one chat conversation
 * and its messages. Each method checks its ids with require, which throws IllegalArgumentException
 * before any backend call is made, then builds an argument map keyed by the backend's parameter
 * names. The two observe methods return flows of Result values, while the suspend methods run a
 * single mutation or action. No state is shared between calls.
 */
package top.role.android.feature.chat.conversation

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.chat.MobileChatMessagePage
import top.role.android.core.model.chat.MobileConversationDetail

class ChatConversationRepository(
    private val convexClient: ConvexMobileClient,
) {
    fun observeConversation(conversationId: String): Flow<Result<MobileConversationDetail?>> {
        // isNotBlank also rejects whitespace-only ids such as "  ", which fail here instead of
        // reaching the backend.
        require(conversationId.isNotBlank()) { "CONVERSATION_ID_REQUIRED" }
        val args: Map<String, Any?> = mapOf(
            "conversationId" to conversationId,
        )
        // The detail type is nullable, so an emission can succeed yet carry null.
        return convexClient.rawClient.subscribe<MobileConversationDetail?>(
            "mobile/native/chat/conversation:getConversation",
            args,
        )
    }

    /**
     * The cursor and numItems arguments are nested under paginationOpts, where a null cursor
     * requests the first page of numItems messages (30 by default).
     */
    fun observeMessages(
        conversationId: String,
        cursor: String? = null,
        numItems: Double = 30.0,
    ): Flow<Result<MobileChatMessagePage>> {
        require(conversationId.isNotBlank()) { "CONVERSATION_ID_REQUIRED" }
        val args: Map<String, Any?> = mapOf(
            "conversationId" to conversationId,
            "paginationOpts" to mapOf(
                "numItems" to numItems,
                "cursor" to cursor,
            ),
        )
        return convexClient.rawClient.subscribe<MobileChatMessagePage>(
            "mobile/native/chat/message:listMessagesPaginated",
            args,
        )
    }

    suspend fun markOpened(conversationId: String) {
        require(conversationId.isNotBlank()) { "CONVERSATION_ID_REQUIRED" }
        val args: Map<String, Any?> = mapOf(
            "conversationId" to conversationId,
        )
        // The returned MutationOkResult is discarded, so callers learn only whether the call
        // throws.
        convexClient.rawClient.mutation<MutationOkResult>(
            "mobile/native/chat/conversation:markConversationOpened",
            args,
        )
    }

    suspend fun sendText(
        conversationId: String,
        text: String,
        replyToMessageId: String? = null,
    ): SendTextMessageResult {
        require(conversationId.isNotBlank()) { "CONVERSATION_ID_REQUIRED" }
        // Text is trimmed before it is checked and sent, so " hi " goes out as "hi" and "   "
        // fails MESSAGE_TEXT_REQUIRED.
        val trimmed = text.trim()
        require(trimmed.isNotEmpty()) { "MESSAGE_TEXT_REQUIRED" }

        val args: Map<String, Any?> = buildMap {
            put("conversationId", conversationId)
            put("text", trimmed)
            // A blank reply id leaves the key out of the map instead of sending an empty value.
            replyToMessageId?.takeIf { it.isNotBlank() }?.let { put("replyToMessageId", it) }
        }
        return convexClient.rawClient.mutation<SendTextMessageResult>(
            "mobile/native/chat/message:sendTextMessage",
            args,
        )
    }

    suspend fun sendImage(
        conversationId: String,
        imageId: String,
        caption: String? = null,
        replyToMessageId: String? = null,
    ): MobileSendImageMessageResult {
        require(conversationId.isNotBlank()) { "CONVERSATION_ID_REQUIRED" }
        require(imageId.isNotBlank()) { "IMAGE_ID_REQUIRED" }

        val args: Map<String, Any?> = buildMap {
            put("conversationId", conversationId)
            put("imageId", imageId)
            // The caption is trimmed, and one that becomes empty is left out of the map entirely.
            caption?.trim()?.takeIf { it.isNotEmpty() }?.let { put("caption", it) }
            replyToMessageId?.takeIf { it.isNotBlank() }?.let { put("replyToMessageId", it) }
        }
        // Unlike the text send, this is a Convex action rather than a mutation.
        return convexClient.rawClient.action<MobileSendImageMessageResult>(
            "mobile/native/chat/image:sendImageMessage",
            args,
        )
    }

    suspend fun recallMessage(messageId: String) {
        require(messageId.isNotBlank()) { "MESSAGE_ID_REQUIRED" }
        val args: Map<String, Any?> = mapOf(
            "messageId" to messageId,
        )
        // Only failure matters here, since the result is not returned.
        convexClient.rawClient.mutation<MutationOkResult>(
            "mobile/native/chat/message:recallMessage",
            args,
        )
    }

    suspend fun deleteMessageForMe(messageId: String) {
        require(messageId.isNotBlank()) { "MESSAGE_ID_REQUIRED" }
        val args: Map<String, Any?> = mapOf(
            "messageId" to messageId,
        )
        convexClient.rawClient.mutation<MutationOkResult>(
            "mobile/native/chat/message:deleteMessageForMe",
            args,
        )
    }
}
