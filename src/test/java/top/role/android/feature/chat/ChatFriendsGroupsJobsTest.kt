/*
 * Drives the chat tab's friends, user search, group creation and group settings screens through
 * Compose test actions, then checks both the screen text and the rows in the server's store
 * tables. Each test launches the app from the JSON seed, or a copy altered with String.replace,
 * signed in as one user. Later steps depend on that seed: Ann owns group g1 with Bob and Dan, is
 * friends with Bob, Cat and Dan, and has a pending invite from Eve. The helpers wrap repeated
 * navigation, and openGroupSettings must run after launch; it leaves the settings screen open.
 */
package top.role.android.feature.chat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import top.role.android.testing.AppTest
import top.role.backend.string

/** Friends and invites, finding a user, creating a group and its settings, against the stand-in. */
class ChatFriendsGroupsJobsTest : AppTest() {
    /**
     * Five users, three friendships of Ann's, one pending invite from Eve to Ann, and g1 with Ann
     * as owner plus Bob and Dan, so g1's header reads 3 位成员. Tests rewrite fragments of this text
     * with replace, so those fragments must match it character for character.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"},
                   {"id": "u_bob", "phone": "13800000002", "name": "Bob"},
                   {"id": "u_cat", "phone": "13800000003", "name": "Cat"},
                   {"id": "u_dan", "phone": "13800000004", "name": "Dan"},
                   {"id": "u_eve", "phone": "13800000005", "name": "Eve"}],
         "friendships": [{"id": "f1", "pairKey": "u_ann:u_bob", "userIds": ["u_ann", "u_bob"], "createdAt": 1},
                         {"id": "f2", "pairKey": "u_ann:u_cat", "userIds": ["u_ann", "u_cat"], "createdAt": 2},
                         {"id": "f3", "pairKey": "u_ann:u_dan", "userIds": ["u_ann", "u_dan"], "createdAt": 3}],
         "friendInvites": [{"id": "i1", "pairKey": "u_ann:u_eve", "fromUserId": "u_eve", "toUserId": "u_ann", "status": "pending", "createdAt": 5, "updatedAt": 5}],
         "conversations": [{"id": "g1", "kind": "group", "title": "Book club", "createdAt": 1, "updatedAt": 1}],
         "conversationMembers": [{"id": "gm1", "conversationId": "g1", "userId": "u_ann", "role": "owner", "joinedAt": 1},
                                 {"id": "gm2", "conversationId": "g1", "userId": "u_bob", "role": "member", "joinedAt": 1},
                                 {"id": "gm3", "conversationId": "g1", "userId": "u_dan", "role": "member", "joinedAt": 1}]}
    """

    private fun openChatTab() {
        awaitText("聊天", useUnmergedTree = true).performClick()
    }

    /**
     * Looked up again on each call, so checks inside waitFor fetch the table each time they run.
     */
    private fun members() = server.store.table("conversationMembers")

    private fun click(text: String) = awaitText(text, useUnmergedTree = true).performClick()

    /** Clicks the button labelled [text] once it is enabled (it waits while an action runs). */
    private fun clickButton(text: String) {
        awaitNode(hasText(text) and hasClickAction() and isEnabled()).performClick()
    }

    private fun openGroupSettings() {
        openChatTab()
        click("Book club")
        // Waiting for the three-member header confirms g1 has opened before the settings icon is
        // looked up.
        waitForText("3 位成员")
        awaitDescription("群设置").performClick()
        // 群成员 (group members) marks the settings screen, which is where callers start.
        waitForText("群成员")
    }

    @Test
    fun friendsAcceptAndRejectInvitesAndOpenAConversation() {
        // Appends a second pending invite i2 from Eve right after i1 by matching i1's tail. i2 is
        // older (createdAt 4 against 5), which gives Ann two invite rows to act on.
        val twoInvites = seed.replace(
            """"status": "pending", "createdAt": 5, "updatedAt": 5}""",
            """"status": "pending", "createdAt": 5, "updatedAt": 5},
               {"id": "i2", "pairKey": "u_ann:u_eve", "fromUserId": "u_eve", "toUserId": "u_ann", "status": "pending", "createdAt": 4, "updatedAt": 4}""",
        )
        launch(twoInvites, userId = "u_ann")
        openChatTab()
        awaitDescription("好友").performClick()
        waitForText("好友邀请")
        // The later check that i2 ends up rejected means this first 接受 (accept) button has to be
        // i1's.
        awaitNodes(hasText("接受"), useUnmergedTree = true)[0].performClick()
        waitFor { server.store.table("friendships").find { it.string("pairKey") == "u_ann:u_eve" }.isNotEmpty() }
        // Exactly one accept button left means the accepted row is gone, so the single 拒绝 (reject)
        // that click looks for belongs to i2.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("接受", useUnmergedTree = true).fetchSemanticsNodes().size == 1 }
        click("拒绝")
        waitFor { server.store.table("friendInvites").get("i2")!!.string("status") == "rejected" }
        // The 好友邀请 (friend invites) heading disappears once no invite is pending, which confirms
        // that both rows were handled.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("好友邀请", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        // Bob is a seeded friend with no direct conversation in the seed, so opening him shows
        // 暂无消息 (no messages).
        click("Bob")
        waitForText("暂无消息")
        waitForText("Bob")
    }

    @Test
    fun findAUserAndInviteThem() {
        // Eve's earlier invite was rejected, so Ann and Eve are strangers.
        launch(seed.replace("\"status\": \"pending\"", "\"status\": \"rejected\""), userId = "u_ann")
        openChatTab()
        awaitDescription("好友").performClick()
        awaitDescription("添加联系人").performClick()
        awaitNode(hasSetTextAction()).performTextInput("Eve")
        clickButton("搜索")
        waitForText("U10004")
        click("添加")
        // The invite must run from Ann to Eve. Eve's seeded invite, now rejected, runs the other
        // way and does not satisfy this check.
        waitFor {
            server.store.table("friendInvites").find { it.string("fromUserId") == "u_ann" && it.string("toUserId") == "u_eve" }.isNotEmpty()
        }
        waitForText("已发送申请")
    }

    @Test
    fun createAGroupWithFriends() {
        launch(seed, userId = "u_ann")
        openChatTab()
        awaitDescription("创建群聊").performClick()
        // Waiting for Cat confirms that the friend picker has loaded. Cat is a friend who is not
        // in g1.
        waitForText("Cat")
        // The text field takes the group title. Only Cat is picked, so the new group should hold
        // Ann and Cat.
        awaitNode(hasSetTextAction()).performTextInput("Tea time")
        awaitText("Cat").performClick()
        clickButton("创建群聊")
        waitForText("Tea time")
        // The count includes the creator: Ann plus Cat makes 2.
        waitForText("2 位成员")
        val group = server.store.table("conversations").first { it.string("title") == "Tea time" }!!
        // Compares the member user ids of the new conversation as sets, so row order does not
        // matter, and confirms that the creator was added without being picked.
        assertEquals(setOf("u_ann", "u_cat"), members().find { it.string("conversationId") == group.string("id") }.map { it.string("userId") }.toSet())
    }

    @Test
    fun groupSettingsAddRemoveHandOverAndLeave() {
        launch(seed, userId = "u_ann")
        openGroupSettings()
        // Members in order Ann (owner), Bob, Dan: remove Dan, add Cat.
        awaitNodes(hasText("移除"), useUnmergedTree = true, count = 2)[1].performClick()
        // Removal deletes Dan's row gm3 rather than marking it.
        waitFor { members().get("gm3") == null }
        click("添加成员")
        click("Cat")
        // The dialog's 添加 (add) confirms the pick. clickButton waits until the button is enabled
        // after Cat is selected.
        clickButton("添加")
        waitFor { members().find { it.string("userId") == "u_cat" }.isNotEmpty() }
        // The owner may not leave before handing the group over.
        clickButton("退出群聊")
        waitForText("群主需要先将群主转让给其他成员，才能退出群聊。")
        // No 退出 (leave) confirm button is offered, so the owner cannot leave from this dialog.
        assertTrue(compose.onAllNodesWithText("退出", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        click("取消")
        // Waits for the dialog to close before the member rows are touched.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("取消", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        // With Dan removed, the first 设为群主 (make owner) button is Bob's, so gm2 should become
        // owner.
        awaitNodes(hasText("设为群主"), useUnmergedTree = true)[0].performClick()
        waitFor { members().get("gm2")!!.string("role") == "owner" }
        // Once Ann is no longer owner, no row offers 设为群主.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("设为群主", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        clickButton("退出群聊")
        // As a plain member, Ann now gets the ordinary confirm dialog.
        waitForText("确定退出这个群聊吗？")
        click("退出")
        // Leaving deletes Ann's row gm1. g1 was her only seeded conversation, so the list then
        // shows 暂无会话 (no conversations).
        waitFor { members().get("gm1") == null }
        waitForText("暂无会话")
    }

    /**
     * A text field in a dialog never settles under Robolectric when the screen is wider than its
     * default 320dp, so this test runs on a 320dp-wide screen.
     */
    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun groupSettingsRenameTheGroup() {
        launch(seed, userId = "u_ann")
        openGroupSettings()
        // 群名称 (group name) opens the rename dialog, whose field is labelled 名称.
        clickButton("群名称")
        waitForText("名称")
        // Replacement clears the current title, Book club, rather than appending to it.
        awaitNode(hasSetTextAction()).performTextReplacement("Reading club")
        clickButton("保存")
        waitFor { server.store.table("conversations").get("g1")!!.string("title") == "Reading club" }
        waitForText("Reading club")
    }

    @Test
    fun aMemberHasNoOwnerActionsAndLeavesTheGroup() {
        // Bob is a plain member of g1.
        launch(seed, userId = "u_bob")
        openGroupSettings()
        // None of the three owner actions may appear anywhere on Bob's settings screen.
        for (ownerOnly in listOf("移除", "设为群主", "添加成员")) {
            assertTrue(compose.onAllNodesWithText(ownerOnly, useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        }
        clickButton("退出群聊")
        click("退出")
        // Bob's row gm2 is deleted when he leaves, and g1 was his only conversation.
        waitFor { members().get("gm2") == null }
        waitForText("暂无会话")
        assertNull(members().get("gm2"))
    }
}
