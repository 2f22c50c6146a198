/*
 * Runs the whole app through AppTest and acts out Firebase's side by hand: FcmMessagingService is
 * built with Robolectric and fed tokens and data messages directly. Registration is checked in the
 * server store's installations and notificationEndpoints tables, and posting is checked on the
 * shadow NotificationManager. A tap is replayed by sending the posted PendingIntent and passing
 * the started intent to the running activity's onNewIntent. The seed gives Ann and Bob one direct
 * conversation c1. Its older message, Earlier words, serves as the sign that the conversation
 * itself was opened.
 */
package top.role.android.core.notification

import android.Manifest
import android.app.NotificationManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import top.role.android.core.notification.fcm.FcmMessagingService
import top.role.android.testing.AppTest
import top.role.backend.string

/** Push registration and opening a push's target; the test plays Firebase's part. */
class PushJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"},
                   {"id": "u_bob", "phone": "13800000002", "name": "Bob"}],
         "friendships": [{"id": "f1", "pairKey": "u_ann:u_bob", "userIds": ["u_ann", "u_bob"], "createdAt": 1}],
         "conversations": [{"id": "c1", "kind": "direct", "pairKey": "u_ann:u_bob", "createdAt": 1, "updatedAt": 3,
                            "lastMessageId": "m2", "lastMessageAt": 3, "lastMessageText": "Hello Ann", "lastSenderId": "u_bob"}],
         "conversationMembers": [{"id": "cm1", "conversationId": "c1", "userId": "u_ann", "role": "member", "joinedAt": 1},
                                 {"id": "cm2", "conversationId": "c1", "userId": "u_bob", "role": "member", "joinedAt": 1}],
         "messages": [{"id": "m1", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "Earlier words", "createdAt": 2},
                      {"id": "m2", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "Hello Ann", "createdAt": 3}]}
    """

    /**
     * Builds a fresh service per call and creates it, so onCreate has run before onNewToken or
     * onMessageReceived.
     */
    private fun service() = Robolectric.buildService(FcmMessagingService::class.java).create().get()

    /**
     * singleOrNull is null while nothing is registered and also when there is more than one row,
     * so a duplicate row makes the waits fail.
     */
    private fun installation() = server.store.table("installations").all().singleOrNull()

    /**
     * Reads the credential of the only notification endpoint, or null if there is not exactly one.
     */
    private fun endpointCredential() = server.store.table("notificationEndpoints").all().singleOrNull()?.string("credential")

    /**
     * Every notification posted through the system service during this test.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Firebase's part: a data message carrying the encoded payload, as the push server sends it. */
    private fun receive(target: NotificationTarget?, recipient: String? = "u_ann", id: String = "n1") {
        val payload = NotificationPayload(
            notificationId = id, channel = "chat", title = "Bob", body = "Hello Ann",
            recipientUserId = recipient, target = target,
        )
        // The payload travels as one encoded string under NotificationContract.Extra.PAYLOAD
        // inside an ordinary data message.
        service().onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setMessageId(id)
                .addData(NotificationContract.Extra.PAYLOAD, NotificationCodec.encode(payload))
                .build(),
        )
    }

    /** The system's part on a tap: the notification's PendingIntent starts MainActivity, which is on top. */
    private fun tapLatestNotification() {
        posted().last().contentIntent.send()
        // Sending the PendingIntent only records a start on the application shadow. The test takes
        // that intent, delivers it as a new intent to the live activity, then settles the UI.
        val intent = shadowOf(app).nextStartedActivity
        onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
        settle()
    }

    @Test
    fun aNewTokenRegistersTheInstallationBoundToTheSignedInUser() {
        launch(seed, userId = "u_ann")
        // A token that arrives while signed in is registered for u_ann. The wait holds until both
        // the endpoint credential and the installation's userId match.
        service().onNewToken("fcm-token-1")
        waitFor { endpointCredential() == "fcm-token-1" && installation()?.string("userId") == "u_ann" }
        assertEquals("android", installation()!!.string("platform"))
    }

    @Test
    fun signingOutUnbindsTheInstallation() {
        launch(seed, userId = "u_ann")
        // Launching signed in registers and binds the installation. Waiting for that first makes
        // the sign-out below a change from a bound state.
        waitFor { installation()?.string("userId") == "u_ann" }
        awaitText("探索", useUnmergedTree = true).performClick()
        awaitDescription("账号安全").performClick()
        awaitText("退出登录").performClick()
        // After sign-out the installation row still exists, but its userId is cleared.
        waitFor { installation() != null && installation()!!.string("userId") == null }
    }

    @Test
    fun tappingAChatPushOpensItsConversation() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch(seed, userId = "u_ann")
        receive(NotificationTarget(NotificationContract.Target.CHAT_CONVERSATION, mapOf("conversationId" to "c1")))
        // android.title is the platform's title extra, so the posted notification carries the
        // payload's title.
        assertEquals("Bob", posted().single().extras.getString("android.title"))
        tapLatestNotification()
        waitForText("Earlier words")
    }

    @Test
    fun pushesWithoutAKnownTargetOrForAnotherUserOnlyOpenTheApp() {
        launch(seed, userId = "u_ann")
        // Without the post permission nothing is shown.
        receive(null)
        // Receiving without the permission posts nothing.
        assertTrue(posted().isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // An unknown target type and a message for another user leave the day home in place.
        receive(NotificationTarget("unknown.kind"), id = "n2")
        tapLatestNotification()
        receive(NotificationTarget(NotificationContract.Target.CHAT_CONVERSATION, mapOf("conversationId" to "c1")), recipient = "u_bob", id = "n3")
        tapLatestNotification()
        // Both later pushes were posted, since the permission is now granted; only opening their
        // targets is refused.
        assertEquals(2, posted().size)
        waitForText("近期笔记")
        assertTrue(compose.onAllNodesWithText("Earlier words", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        // Neither tap left a destination queued in the inbox.
        assertEquals(null, NotificationInbox.pending.value)
    }
}
