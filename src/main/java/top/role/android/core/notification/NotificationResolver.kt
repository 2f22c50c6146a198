/*
 * Turns a received payload into a navigation decision, using the current sign-in state and whether
 * the remote side is online. Checks run in a fixed order: format and expiry, then a recipient for
 * user-specific targets, then a match with the signed-in user, then the target parameters. Any
 * failure rejects. A notification with a recipient gets Wait while auth is loading or the remote
 * side is offline, so the caller can retry.
 */
package top.role.android.core.notification

import top.role.android.core.auth.AuthState

object NotificationResolver {
    fun resolve(
        payload: NotificationPayload,
        authState: AuthState,
        remoteOnline: Boolean,
    ): NotificationResolution {
        if (payload.version != 1 || payload.notificationId.isBlank()) {
            return NotificationResolution.Reject
        }
        // Expiry is inclusive: if expiresAt equals the current time in milliseconds, the payload
        // is already rejected.
        if (payload.expiresAt != null && payload.expiresAt <= System.currentTimeMillis()) {
            return NotificationResolution.Reject
        }
        val target = payload.target
        // Targets that open user-specific screens must name a recipient.
        if ((target?.type == "space.service.detail" || target?.type == "chat.conversation") &&
            payload.recipientUserId.isNullOrBlank()
        ) {
            return NotificationResolution.Reject
        }
        // With a null recipient, the auth and connectivity checks are skipped, so such
        // notifications resolve even when the user is signed out or offline.
        payload.recipientUserId?.let { recipient ->
            if (recipient.isBlank()) return NotificationResolution.Reject
            when (authState) {
                is AuthState.Loading -> return NotificationResolution.Wait
                is AuthState.SignedIn -> {
                    if (authState.userId != recipient) return NotificationResolution.Reject
                    // The identity match is checked before connectivity, so a wrong user is
                    // rejected even when offline rather than told to wait.
                    if (!remoteOnline) return NotificationResolution.Wait
                }
                else -> return NotificationResolution.Reject
            }
        }
        if (target == null) {
            return NotificationResolution.Ready(NotificationDestination.OpenApp)
        }
        val destination = when (target.type) {
            "explore.home" -> NotificationDestination.ExploreHome
            "space.service.detail" -> {
                val spaceId = target.params["spaceId"] ?: return NotificationResolution.Reject
                if (spaceId.isBlank()) return NotificationResolution.Reject
                val serviceId = target.params["serviceId"] ?: return NotificationResolution.Reject
                if (serviceId.isBlank()) return NotificationResolution.Reject
                // A missing mode defaults to "managed", and any value other than "managed" or
                // "mine" rejects.
                val mode = target.params["mode"] ?: "managed"
                if (mode != "managed" && mode != "mine") return NotificationResolution.Reject
                NotificationDestination.SpaceServiceDetail(spaceId, serviceId, mode)
            }
            "chat.conversation" -> {
                val conversationId = target.params["conversationId"] ?: return NotificationResolution.Reject
                if (conversationId.isBlank()) return NotificationResolution.Reject
                NotificationDestination.ChatConversation(conversationId)
            }
            else -> NotificationDestination.OpenApp
        }
        return NotificationResolution.Ready(destination)
    }
}
