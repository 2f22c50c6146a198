/*
 * Exposes friend-related backend functions to the chat feature by forwarding each call to the raw
 * client of the given ConvexMobileClient, naming the server function by its path string. Reads
 * (friends, invites, user lookup) are live subscriptions delivered as Flows of Result, while
 * actions (accept, reject, invite, open conversation) are suspend mutations returning typed
 * results. The repository keeps no state between calls.
 */
package top.role.android.feature.chat.friends

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.chat.MobileFriendActionResult
import top.role.android.core.model.chat.MobileFriendInviteItem
import top.role.android.core.model.chat.MobileFriendItem
import top.role.android.core.model.chat.MobileFriendLookupItem
import top.role.android.core.model.chat.MobileOpenFriendConversationResult

class ChatFriendsRepository(
    private val convexClient: ConvexMobileClient
) {
    fun observeFriends(): Flow<Result<List<MobileFriendItem>>> =
        convexClient.rawClient.subscribe<List<MobileFriendItem>>(
            name = "mobile/native/friend/index:listFriends",
            args = emptyMap()
        )

    fun observeInvites(): Flow<Result<List<MobileFriendInviteItem>>> =
        convexClient.rawClient.subscribe<List<MobileFriendInviteItem>>(
            name = "mobile/native/friend/index:listFriendInvites",
            args = emptyMap()
        )

    /**
     * A null inviteId is not checked here; it goes into the argument map as a null value, and
     * rejectInvite does the same.
     */
    suspend fun acceptInvite(inviteId: String?): MobileFriendActionResult =
        convexClient.rawClient.mutation(
            name = "mobile/native/friend/index:acceptFriendInvite",
            args = mapOf("inviteId" to inviteId)
        )

    suspend fun rejectInvite(inviteId: String?): MobileFriendActionResult =
        convexClient.rawClient.mutation(
            name = "mobile/native/friend/index:rejectFriendInvite",
            args = mapOf("inviteId" to inviteId)
        )

    /**
     * userId is sent under the key targetUserId, the same key sendInvite uses.
     */
    suspend fun openDirectConversation(userId: String?): MobileOpenFriendConversationResult =
        convexClient.rawClient.mutation(
            name = "mobile/native/friend/index:openDirectConversationWithUser",
            args = mapOf("targetUserId" to userId)
        )

    suspend fun sendInvite(targetUserId: String?): MobileFriendActionResult =
        convexClient.rawClient.mutation(
            name = "mobile/native/friend/index:sendFriendInvite",
            args = mapOf("targetUserId" to targetUserId)
        )

    /**
     * Each call opens its own subscription for that query; limit is a Double, so the default sends
     * 10.0 rather than an integer.
     */
    fun lookupUsers(query: String, limit: Double = 10.0): Flow<Result<List<MobileFriendLookupItem>>> =
        convexClient.rawClient.subscribe<List<MobileFriendLookupItem>>(
            name = "mobile/native/friend/index:lookupUsers",
            args = mapOf("query" to query, "limit" to limit)
        )
}
