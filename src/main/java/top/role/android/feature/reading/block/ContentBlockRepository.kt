/*
 * Wraps the two backend mutations for blocking and unblocking a user on the Convex client. Each
 * method builds its argument map and returns the typed response.
 */
package top.role.android.feature.reading.block

import top.role.android.core.convex.ConvexMobileClient

class ContentBlockRepository(
    private val convex: ConvexMobileClient,
) {
    suspend fun blockUser(
        userId: String,
        sourceType: String?,
        sourceId: String?,
    ): BlockUserResponse {
        val args =
            buildMap<String, Any?> {
                put("blockedUserId", userId)
                // Null source fields are left out of the map rather than sent as null keys.
                sourceType?.let { put("sourceType", it) }
                sourceId?.let { put("sourceId", it) }
            }
        return convex.rawClient.mutation<BlockUserResponse>(BLOCK_USER_PATH, args)
    }

    suspend fun unblockUser(userId: String): UnblockUserResponse {
        val args =
            mapOf(
                "blockedUserId" to userId,
            )
        // Unlike blockUser, this sends no source context, only the blocked user id.
        return convex.rawClient.mutation<UnblockUserResponse>(UNBLOCK_USER_PATH, args)
    }

    companion object {
        private const val BLOCK_USER_PATH = "mobile/native/account/block:blockUserMobile"
        private const val UNBLOCK_USER_PATH = "mobile/native/account/block:unblockUserMobile"
    }
}
