/*
 * Exposes two Convex backend calls by function path: a live subscription to the conversation list,
 * and a mutation that hides one conversation.
 */
package top.role.android.feature.chat.conversationlist

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.chat.MobileConversationListItem
import top.role.android.feature.chat.conversation.MutationOkResult

class ChatConversationListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * No arguments are sent; each emitted item is a Result wrapping the whole list, so collectors
     * handle failure per emission.
     */
    fun observeConversations(): Flow<Result<List<MobileConversationListItem>>> {
        return convexClient.rawClient.subscribe<List<MobileConversationListItem>>(
            "mobile/native/chat/conversation:listConversations",
            args = emptyMap(),
        )
    }

    suspend fun hideConversationForMe(conversationId: String) {
        // Empty or whitespace-only ids are rejected here, before any network call.
        if (conversationId.isBlank()) {
            throw IllegalArgumentException("CONVERSATION_ID_REQUIRED")
        }
        // The returned MutationOkResult is discarded, so callers learn of failure only through a
        // thrown error.
        convexClient.rawClient.mutation<MutationOkResult>(
            "mobile/native/chat/conversation:hideConversationForMe",
            args = mapOf(
                "conversationId" to conversationId,
            ),
        )
    }
}
