/*
 * Exercises the chat tab as Ann: the conversation list, replying, recalling and hiding messages,
 * sending a picture, refusals from the server, and paging of the message history. Every test
 * launches from the seed and compares what the screen shows with the rows in the server's store.
 * Some tests write to the store directly (a block, a new message) to drive the app from outside.
 * The helpers poll the Compose tree with time limits instead of sleeping, and longPress keeps the
 * long-press off the text input.
 */
package top.role.android.feature.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasContentDescription
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import top.role.android.testing.AppTest
import top.role.backend.jsonOf
import top.role.backend.string

/** The chat tab's conversation list and a conversation, with their rules, against the stand-in. */
class ChatJobsTest : AppTest() {
    /**
     * c1 is Ann and Bob's direct chat with one message, m1 from Bob. Ann's lastReadAt (1) is
     * earlier than c1's lastMessageAt (2). c2 with Cat has no messages and no friendship, which
     * the refusal test relies on.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"},
                   {"id": "u_bob", "phone": "13800000002", "name": "Bob"},
                   {"id": "u_cat", "phone": "13800000003", "name": "Cat"}],
         "friendships": [{"id": "f1", "pairKey": "u_ann:u_bob", "userIds": ["u_ann", "u_bob"], "createdAt": 1}],
         "conversations": [{"id": "c1", "kind": "direct", "pairKey": "u_ann:u_bob", "createdAt": 1, "updatedAt": 2,
                            "lastMessageId": "m1", "lastMessageAt": 2, "lastMessageText": "Hello Ann", "lastSenderId": "u_bob"},
                           {"id": "c2", "kind": "direct", "pairKey": "u_ann:u_cat", "createdAt": 1, "updatedAt": 1}],
         "conversationMembers": [{"id": "cm1", "conversationId": "c1", "userId": "u_ann", "role": "member", "joinedAt": 1, "lastReadAt": 1},
                                 {"id": "cm2", "conversationId": "c1", "userId": "u_bob", "role": "member", "joinedAt": 1, "lastReadAt": 2},
                                 {"id": "cm3", "conversationId": "c2", "userId": "u_ann", "role": "member", "joinedAt": 1},
                                 {"id": "cm4", "conversationId": "c2", "userId": "u_cat", "role": "member", "joinedAt": 1}],
         "messages": [{"id": "m1", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "Hello Ann", "createdAt": 2}]}
    """

    /** Waits until a dialog's [text] (or content description) has left the screen. */
    private fun waitForGone(text: String, contentDescription: Boolean = false) = compose.waitUntil(10_000) {
        val nodes = if (contentDescription) compose.onAllNodesWithContentDescription(text) else compose.onAllNodesWithText(text, useUnmergedTree = true)
        // The wait succeeds on an empty result, so it also returns at once if the node was already
        // gone.
        nodes.fetchSemanticsNodes().isEmpty()
    }

    private fun openChatTab() {
        awaitText("聊天", useUnmergedTree = true).performClick()
    }

    /**
     * Fetches the table again on each call, so checks inside waitFor look at the current rows.
     */
    private fun messages() = server.store.table("messages")

    private fun openConversation(title: String, shows: String) {
        openChatTab()
        awaitText(title, useUnmergedTree = true).performClick()
        // Returns only after shows is on screen, so callers start inside the loaded conversation.
        waitForText(shows)
    }

    /** Long-presses the message or row showing [text], never the input field (its magnifier needs a real surface). */
    private fun longPress(text: String) {
        val shown = hasText(text) and !hasSetTextAction()
        awaitNode(shown, useUnmergedTree = true).performTouchInput { longClick() }
    }

    @Test
    fun conversationListShowsAndHidesAConversation() {
        launch(seed, userId = "u_ann")
        openChatTab()
        waitForText("Hello Ann")
        longPress("Bob")
        // 删除会话 (delete conversation) is in the row's long-press menu.
        awaitText("删除会话", useUnmergedTree = true).performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Bob", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        // Deleting hides the conversation for Ann only: her membership row cm1 gains hiddenAt.
        assertNotNull(server.store.table("conversationMembers").get("cm1")!!.string("hiddenAt"))
    }

    @Test
    fun conversationSendsRecallsAndDeletesForMe() {
        launch(seed, userId = "u_ann")
        openConversation("Bob", "Hello Ann")
        // Opening records lastOpenedAt on Ann's row cm1, and the test waits for that before using
        // the message menu.
        waitFor { server.store.table("conversationMembers").get("cm1")!!.string("lastOpenedAt") != null }
        // Reply to Bob's message: the sent message carries its reference.
        longPress("Hello Ann")
        awaitText("回复", useUnmergedTree = true).performClick()
        // 仅自己删除 (delete for me) is an entry in the long-press menu, so its absence means the menu
        // has closed.
        waitForGone("仅自己删除")
        // The 取消回复 (cancel reply) icon shows that a reply target is set.
        awaitNodes(hasContentDescription("取消回复"))
        awaitNode(hasSetTextAction()).performTextInput("Hi Bob")
        awaitDescription("发送").performClick()
        waitFor { messages().find { it.string("text") == "Hi Bob" }.isNotEmpty() }
        // The sent row's replyToMessageId names the message replied to, m1.
        assertEquals("m1", messages().first { it.string("text") == "Hi Bob" }!!.string("replyToMessageId"))
        // Recall my own message; the other user's store copy is marked recalled.
        longPress("Hi Bob")
        awaitText("撤回", useUnmergedTree = true).performClick()
        waitForGone("仅自己删除")
        waitForText("消息已撤回")
        // Recall keeps the row but sets deletedAt, and the bubble then reads 消息已撤回 (message
        // recalled).
        assertNotNull(messages().first { it.string("text") == "Hi Bob" }!!.string("deletedAt"))
        // Delete Bob's message for me only.
        longPress("Hello Ann")
        awaitText("仅自己删除", useUnmergedTree = true).performClick()
        waitForGone("仅自己删除")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Hello Ann", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        // Delete for me adds Ann's id to m1's hiddenFor array and leaves the row in place.
        // Comparing the JSON text expects exactly that one entry.
        assertEquals("[\"u_ann\"]", messages().get("m1")!!["hiddenFor"].toString())
    }

    @Test
    fun conversationSendsAPictureAndPreviewsIt() {
        // Writes a small PNG into the app cache so that the picker result can point at a real
        // file.
        val png = File(app.cacheDir, "dot.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT))
        }
        launch(seed, userId = "u_ann")
        openConversation("Bob", "Hello Ann")
        awaitDescription("图片").performClick()
        // waitForIdle lets the 图片 (picture) click start the picker activity before Robolectric is
        // asked for it.
        compose.waitForIdle()
        // Robolectric holds the started activity. The test answers it with RESULT_OK and a file
        // URI for the PNG, as a picker would.
        onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        awaitText("发送图片", useUnmergedTree = true).performClick()
        waitFor { messages().find { it.string("kind") == "image" }.isNotEmpty() }
        // single() requires exactly one uploaded image row, and its scene must be conversation.
        assertEquals("conversation", server.store.table("images").all().single().string("scene"))
        // The bubble fetches its preview URL; a tap opens the full-screen preview.
        awaitDescription("聊天图片").performClick()
        // Two nodes share this description: the bubble and the full-screen preview.
        awaitNodes(hasContentDescription("聊天图片"), count = 2)
        awaitDescription("关闭").performClick()
        waitForGone("关闭", contentDescription = true)
    }

    @Test
    fun emptyTextIsNotSentOthersMessagesCannotBeRecalledAndBlockedOrNonFriendsAreRefused() {
        launch(seed, userId = "u_ann")
        openConversation("Bob", "Hello Ann")
        // Whitespace alone leaves 发送 (send) disabled, and the table keeps its one seeded message.
        awaitNode(hasSetTextAction()).performTextInput("   ")
        awaitDescription("发送").assertIsNotEnabled()
        assertEquals(1, messages().size)
        longPress("Hello Ann")
        waitForText("仅自己删除")
        // Bob's message offers Ann no 撤回 (recall) entry.
        assertTrue(compose.onAllNodesWithText("撤回", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        awaitText("取消", useUnmergedTree = true).performClick()
        waitForGone("仅自己删除")
        // Once Ann blocks Bob, the stand-in refuses with USER_BLOCKED and the screen says so.
        server.store.table("blocks").insert(jsonOf("blockerId" to "u_ann", "blockedId" to "u_bob"))
        // Replacement discards the leftover spaces before the real text is sent.
        awaitNode(hasSetTextAction()).performTextReplacement("Hi Bob")
        awaitDescription("发送").performClick()
        waitForText("你已将对方加入黑名单，无法发送消息。")
        // A refused send adds no row, so the count stays at 1.
        assertEquals(1, messages().size)
        awaitDescription("返回").performClick()
        // Cat's direct conversation c2 exists, but no friendship with Cat was seeded.
        awaitText("Cat", useUnmergedTree = true).performClick()
        waitForText("暂无消息")
        // Cat is no friend: the stand-in refuses with NOT_FRIEND and the screen says so.
        awaitNode(hasSetTextAction()).performTextInput("Hi Cat")
        awaitDescription("发送").performClick()
        waitForText("你们当前不是好友，无法发送消息。")
        assertEquals(1, messages().size)
    }

    @Test
    fun messagesLoadPageByPage() {
        // Builds 35 messages, p01 to p35, from Bob with createdAt 101 to 135. The two-digit
        // numbers make a text such as msg 05 name exactly one message.
        val many = (1..35).joinToString(",") { i ->
            val n = i.toString().padStart(2, '0')
            """{"id": "p$n", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "msg $n", "createdAt": ${100 + i}}"""
        }
        // Swaps the seeded m1 for these, so c1 holds only the 35.
        launch(seed.replace("""{"id": "m1", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "Hello Ann", "createdAt": 2}""", many), userId = "u_ann")
        // msg 35 is the newest, so it is on the first page.
        openConversation("Bob", "msg 35")
        awaitNode(hasScrollToIndexAction()).performScrollToNode(hasText("加载更多"))
        // msg 05 being absent shows that the first page stops before it, so older messages need
        // 加载更多 (load more).
        assertTrue(compose.onAllNodesWithText("msg 05", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        awaitText("加载更多", useUnmergedTree = true).performClick()
        // Once the older page is in, the list starts at msg 01 and offers no more.
        compose.waitUntil(10_000) {
            // Scrolling to index 0 is repeated on every poll, because the older page arrives
            // asynchronously and lengthens the list.
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            compose.onAllNodesWithText("msg 01", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(compose.onAllNodesWithText("加载更多", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        // A new message then arrives: the history stays whole and offers no more.
        messages().insert(jsonOf("id" to "p36", "conversationId" to "c1", "senderId" to "u_bob", "kind" to "text", "text" to "msg 36", "createdAt" to 136))
        awaitText("msg 36", useUnmergedTree = true)
        compose.waitUntil(10_000) {
            compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
            compose.onAllNodesWithText("msg 01", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        // After the new message arrives, msg 01 must still be reachable and no load-more offer may
        // come back.
        assertTrue(compose.onAllNodesWithText("加载更多", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
    }
}
