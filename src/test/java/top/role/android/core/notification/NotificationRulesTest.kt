/*
 * Checks the decision helpers behind push notifications, with no server involved.
 * NotificationPermission is tested against the POST_NOTIFICATIONS grant, NotificationResolver
 * against the auth state and the online flag, and NotificationCodec against round trips and bad
 * input. The payload helper builds a chat-channel NotificationPayload in which only the target,
 * the recipient and the expiry vary, so each assertion changes one input of resolve at a time.
 */
package top.role.android.core.notification

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.role.android.core.auth.AuthState

/** The rules that decide whether a push is shown and where opening it leads. */
@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    /**
     * By default the recipient is u1 and no expiry is set, so a payload counts as live unless a
     * test says otherwise.
     */
    private fun payload(target: NotificationTarget?, recipient: String? = "u1", expiresAt: Long? = null) =
        NotificationPayload(
            notificationId = "n1",
            channel = "chat",
            title = "t",
            body = "b",
            recipientUserId = recipient,
            target = target,
            expiresAt = expiresAt,
        )

    @Test
    fun notificationsShowOnlyOnceThePostPermissionIsGranted() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The app starts without the grant, so isEnabled is false until the permission is granted
        // on the shadow.
        assertFalse(NotificationPermission.isEnabled(app))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(NotificationPermission.isEnabled(app))
    }

    @Test
    fun aConversationTargetOpensForItsSignedInRecipientOnly() {
        val chat = NotificationTarget("chat.conversation", mapOf("conversationId" to "c9"))
        assertEquals(
            NotificationResolution.Ready(NotificationDestination.ChatConversation("c9")),
            NotificationResolver.resolve(payload(chat), AuthState.SignedIn("u1"), remoteOnline = true),
        )
        // Signed in as someone other than the recipient, the push is rejected outright.
        assertEquals(NotificationResolution.Reject, NotificationResolver.resolve(payload(chat), AuthState.SignedIn("u2"), true))
        // Offline gives Wait rather than Reject, so the same payload can still be resolved later.
        assertEquals(NotificationResolution.Wait, NotificationResolver.resolve(payload(chat), AuthState.SignedIn("u1"), false))
        // While auth is still loading the resolver also waits.
        assertEquals(NotificationResolution.Wait, NotificationResolver.resolve(payload(chat), AuthState.Loading, true))
        // A payload with no recipient is rejected even when a user is signed in.
        assertEquals(NotificationResolution.Reject, NotificationResolver.resolve(payload(chat, recipient = null), AuthState.SignedIn("u1"), true))
    }

    @Test
    fun expiredOrMalformedPayloadsAreRejected() {
        // The expiry is one millisecond in the past. The payload is rejected even while signed
        // out, with no target or recipient to weigh.
        val expired = payload(null, recipient = null, expiresAt = System.currentTimeMillis() - 1)
        assertEquals(NotificationResolution.Reject, NotificationResolver.resolve(expired, AuthState.SignedOut, true))
        // Decoding an encoded expired payload gives null, so the codec drops expired payloads just
        // as it drops text that is not JSON.
        assertEquals(null, NotificationCodec.decode(NotificationCodec.encode(expired)))
        assertEquals(null, NotificationCodec.decode("{not json"))
        // A service-detail target whose mode is "other" is rejected, even for the signed-in
        // recipient.
        val service = NotificationTarget("space.service.detail", mapOf("spaceId" to "s", "serviceId" to "v", "mode" to "other"))
        assertEquals(NotificationResolution.Reject, NotificationResolver.resolve(payload(service), AuthState.SignedIn("u1"), true))
    }
}
