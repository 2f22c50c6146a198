/*
 * Checks bounties through the explore tab with u_ann signed in. y1 is open and not taken, and y2
 * is open but already taken by u_ann in bountyTakes. Assertions read the server store's bounties
 * and bountyTakes tables, whose values come out as JSON text, which is why the expected strings
 * carry quotes. Submission happens outside the app: the detail screen hands a URL to an
 * ACTION_VIEW intent, which the test reads from the activity's shadow.
 */
package top.role.android.feature.bounty

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import top.role.android.testing.AppTest

/** The bounty list, bounty detail and taking it, and the already-taken rule. */
class BountyJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"},
                   {"id": "u_bob", "phone": "13800000002", "name": "Bob"}],
         "bounties": [
           {"id": "y1", "title": "Translate a poem", "description": "Into English", "kind": "task", "status": "open",
            "rewardC": 200, "featured": true, "updatedAt": 2},
           {"id": "y2", "title": "Draw a map", "kind": "task", "status": "open", "rewardC": 50, "featured": true, "updatedAt": 1}],
         "bountyTakes": [{"id": "t0", "bountyId": "y2", "userId": "u_ann", "status": "taken", "createdAt": 1}]}
    """

    private fun openBountyList() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        waitForText("Translate a poem")
        // The explore tab shows two 查看全部 links. Index 1, the second, opens the bounty list, which
        // shows 推荐.
        awaitNodes(hasText("查看全部"), useUnmergedTree = true, count = 2)[1].performClick()
        waitForText("推荐")
    }

    @Test
    fun bountyListShowsTheBounties() {
        openBountyList()
        waitForText("Draw a map")
        waitForText("Into English")
    }

    @Test
    fun takingABountyMakesItTheUsersAndOpensSubmissionsInTheBrowser() {
        openBountyList()
        // Opens y1 through its description, which only y1 has.
        awaitText("Into English", useUnmergedTree = true).performClick()
        awaitText("领取任务", useUnmergedTree = true).performClick()
        waitForText("领取成功")
        waitForText("已领取")
        // The take is the user's; the bounty's status stays one the app knows, and "taken" shows nowhere.
        assertEquals("\"open\"", server.store.table("bounties").get("y1")!!["status"].toString())
        compose.onAllNodesWithText("taken", useUnmergedTree = true).assertCountEquals(0)
        // The first take row whose bountyId is y1 belongs to u_ann; both fields are compared as
        // quoted JSON text.
        assertEquals("\"u_ann\"", server.store.table("bountyTakes").first { it["bountyId"].toString() == "\"y1\"" }!!["userId"].toString())
        awaitText("提交成果（请使用网页版）", useUnmergedTree = true).performClick()
        onActivity { activity ->
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // The URL carries the bounty id y1.
            assertEquals("https://portal.example/dashboard/bounty/y1/submissions", intent.dataString)
        }
    }

    @Test
    fun aBountyAlreadyTakenCannotBeTaken() {
        openBountyList()
        awaitText("Draw a map", useUnmergedTree = true).performClick()
        // Already taken by the user: the button says so and stays disabled; the status reads 进行中.
        awaitNode(hasText("已领取") and hasClickAction()).assertIsNotEnabled()
        waitForText("进行中")
        // The table still holds only the seeded take t0, so no second take was added.
        assertEquals(1, server.store.table("bountyTakes").size)
    }
}
