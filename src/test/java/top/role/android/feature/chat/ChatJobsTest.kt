package top.role.android.feature.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest
import top.role.backend.string

/** J36-J41: the chat tab's conversations, friends and groups against the stand-in. */
class ChatJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"},
                   {"id": "u_bob", "phone": "13800000002", "name": "Bob"},
                   {"id": "u_cat", "phone": "13800000003", "name": "Cat"}],
         "friendships": [{"id": "f1", "pairKey": "u_ann:u_bob", "userIds": ["u_ann", "u_bob"], "createdAt": 1}],
         "conversations": [{"id": "c1", "kind": "direct", "pairKey": "u_ann:u_bob", "createdAt": 1, "updatedAt": 2,
                            "lastMessageId": "m1", "lastMessageAt": 2, "lastMessageText": "Hello Ann", "lastSenderId": "u_bob"}],
         "conversationMembers": [{"id": "cm1", "conversationId": "c1", "userId": "u_ann", "role": "member", "joinedAt": 1, "lastReadAt": 1},
                                 {"id": "cm2", "conversationId": "c1", "userId": "u_bob", "role": "member", "joinedAt": 1, "lastReadAt": 2}],
         "messages": [{"id": "m1", "conversationId": "c1", "senderId": "u_bob", "kind": "text", "text": "Hello Ann", "createdAt": 2}]}
    """

    private fun openChatTab() {
        compose.onNodeWithText("聊天", useUnmergedTree = true).performClick()
    }

    @Test
    fun conversationListShowsAndHidesAConversation() {
        launch(seed, userId = "u_ann")
        openChatTab()
        waitForText("Bob")
        waitForText("Hello Ann")
        compose.onNodeWithText("Bob", useUnmergedTree = true).performTouchInput { longClick() }
        waitForText("删除会话")
        compose.onNodeWithText("删除会话", useUnmergedTree = true).performClick()
        waitForText("暂无会话")
        assert(server.store.table("conversationMembers").get("cm1")!!.string("hiddenAt") != null)
    }

    @Test
    fun conversationSendsTextTheOtherUserReceives() {
        launch(seed, userId = "u_ann")
        openChatTab()
        waitForText("Bob")
        compose.onNodeWithText("Bob", useUnmergedTree = true).performClick()
        waitForText("Hello Ann")
        compose.onNode(hasSetTextAction()).performTextInput("Hi Bob")
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitUntil(10_000) { server.store.table("messages").find { it.string("text") == "Hi Bob" }.isNotEmpty() }
        waitForText("Hi Bob")
    }
}
