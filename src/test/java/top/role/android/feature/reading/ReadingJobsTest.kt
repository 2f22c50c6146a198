/*
 * Drives the reading screen end to end. Each test seeds two users, one space and one document by
 * Bob, signs in as Ann and opens the document from the discover tab. It then acts through the UI
 * and checks both the screen and the server's store tables (likes, ratings, comments, rewards,
 * user balances), so every test covers the request the app sends and the row the backend keeps.
 * seed builds the JSON, openDoc is the shared first step, and the companion constants are spliced
 * in as raw JSON blocks and charts.
 */
package top.role.android.feature.reading

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest
import top.role.backend.bool
import top.role.backend.double
import top.role.backend.string

/** Reading a document and engaging with it (like, rate, comment, reward). */
class ReadingJobsTest : AppTest() {
    /**
     * Builds the seed by plain string interpolation, so blocks and charts must already be valid
     * JSON fragments; the defaults give a document with only the paragraph block and an empty
     * chart map. annBalance is Ann's credit balance, which the reward tests see as 可用 N Credits.
     * Bob starts at 0, so his balance after a reward equals the amount moved, and the single
     * credit pack is what the credits screen lists after a refused reward.
     */
    private fun seed(annBalance: Int = 30, blocks: String = "[$TEXT_BLOCK]", charts: String = "{}") = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann", "balance": $annBalance},
                   {"id": "u_bob", "name": "Bob", "balance": 0}],
         "creditPacks": [{"id": "p1", "packKey": "p60", "title": "Starter pack", "amountMinor": 600, "credits": 60}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "createdAt": 1000}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "authorId": "u_bob",
                       "title": "Watering guide", "createdAt": 3000, "blocks": $blocks, "charts": $charts}]}
    """

    /** Opens the document from the discover home as the signed-in reader Ann. */
    private fun openDoc(seed: String) {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        awaitText("Watering guide", useUnmergedTree = true).performClick()
        // Waiting for the first paragraph means the document body has loaded before a test acts;
        // every seed here keeps TEXT_BLOCK first, so this text is always there.
        waitForText("Water at dawn.")
    }

    @Test
    fun documentShowsTextTableCodeAndChart() {
        // One document holding all four block kinds; CHARTS supplies chart ch1, which CHART_BLOCK
        // names by chartId, so without the charts argument the chart title could not appear.
        openDoc(seed(blocks = "[$TEXT_BLOCK, $TABLE_BLOCK, $CODE_BLOCK, $CHART_BLOCK]", charts = CHARTS))
        // Each wait targets a different block: the first table cell, the second cell, the code
        // line and the chart title.
        waitForText("Basil")
        waitForText("Weekly")
        waitForText("val litres = 2")
        waitForText("Rain by month")
    }

    @Test
    fun likeAndRateAreStored() {
        openDoc(seed())
        // The like button is matched by description and only once enabled, since it can appear
        // before it can act; after the row is stored the same control carries the unlike
        // description.
        awaitNode(hasContentDescription("点赞") and isEnabled()).performClick()
        waitFor { server.store.table("likes").all().size == 1 }
        awaitNodes(hasContentDescription("取消点赞"), useUnmergedTree = true)
        awaitNode(hasContentDescription("评分") and isEnabled()).performClick()
        // Picking the four-star option must store one rating whose value reads back as the double
        // 4.0.
        awaitText("★ 4 分", useUnmergedTree = true).performClick()
        waitFor { server.store.table("ratings").all().size == 1 }
        assertEquals(4.0, server.store.table("ratings").all().single().double("value"))
    }

    @Test
    fun commentIsPostedAndShown() {
        openDoc(seed())
        // Confirms the starting state, so the same empty text later proves the deleted comment is
        // gone rather than never loaded.
        waitForText("暂无评论")
        awaitText("写下你的评论").performTextInput("Dawn works for me")
        awaitText("发送").performClick()
        waitFor { server.store.table("comments").all().size == 1 }
        waitForText("Dawn works for me")
        // The author comes from the signed-in session, so it must be Ann's id.
        assertEquals("u_ann", server.store.table("comments").all().single().string("authorId"))
        // Deleting it hides it: no row is left (no blank author and "赞 0").
        awaitText("删除").performClick()
        waitForText("确定删除这条评论吗？删除后将不再显示。")
        // With the dialog open two nodes read 删除; requiring a dialog ancestor clicks the confirm
        // button, not the comment's own delete action.
        awaitNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        // Deletion keeps the row and sets hidden to true, so the table still has exactly one row,
        // which single() relies on.
        waitFor { server.store.table("comments").all().single().bool("hidden") == true }
        waitForText("暂无评论")
        compose.onAllNodesWithText("赞 0", useUnmergedTree = true).assertCountEquals(0)
    }

    @Test
    fun rewardMovesCreditsToTheAuthor() {
        openDoc(seed(annBalance = 30))
        waitForText("可用 30 Credits")
        awaitText("20 Credits", useUnmergedTree = true).performClick()
        awaitText("确认支持", useUnmergedTree = true).performClick()
        waitForText("感谢你的支持")
        // 20 credits move: Ann 30 − 20 = 10 and Bob 0 + 20 = 20, both read back as doubles.
        assertEquals(10.0, server.store.user("u_ann")!!.double("balance"))
        assertEquals(20.0, server.store.user("u_bob")!!.double("balance"))
    }

    @Test
    fun rewardOverTheBalanceLeadsToCredits() {
        // A balance of 3 is below the 5-credit option, so confirming must be refused with no
        // reward row written; the get-credits prompt then leads to the pack list showing the
        // seeded Starter pack.
        openDoc(seed(annBalance = 3))
        waitForText("可用 3 Credits")
        awaitText("5 Credits", useUnmergedTree = true).performClick()
        awaitText("确认支持", useUnmergedTree = true).performClick()
        waitForText("可用积分不足。")
        assertEquals(0, server.store.table("rewards").all().size)
        awaitText("获取 Credits", useUnmergedTree = true).performClick()
        waitForText("Starter pack")
    }

    private companion object {
        /**
         * A paragraph whose single inline is the text openDoc waits for.
         */
        const val TEXT_BLOCK = """{"kind": "text", "id": "b1", "role": "paragraph", "align": "left",
            "inlines": [{"id": "i1", "text": "Water at dawn."}]}"""
        /**
         * A one-row, two-column table; each cell holds one line with one inline.
         */
        const val TABLE_BLOCK = """{"kind": "table", "id": "b2", "rows": 1, "cols": 2, "cells": [
            {"id": "c1", "row": 0, "col": 0, "rowSpan": 1, "colSpan": 1, "lines": [{"id": "l1", "inlines": [{"id": "i2", "text": "Basil"}]}]},
            {"id": "c2", "row": 0, "col": 1, "rowSpan": 1, "colSpan": 1, "lines": [{"id": "l2", "inlines": [{"id": "i3", "text": "Weekly"}]}]}]}"""
        const val CODE_BLOCK = """{"kind": "code", "id": "b3", "align": "left", "language": "kotlin",
            "lines": [{"id": "l3", "inlines": [{"id": "i4", "text": "val litres = 2"}]}]}"""
        const val CHART_BLOCK = """{"kind": "chart", "id": "b4", "chartId": "ch1"}"""
        /**
         * Keyed by chartId so CHART_BLOCK's ch1 resolves to it; xField m names the category key
         * and yFields maps the mm values to the series label.
         */
        const val CHARTS = """{"ch1": {"chartId": "ch1", "chartType": "bar", "title": "Rain by month", "xField": "m",
            "data": [{"m": "Jan", "mm": 30}, {"m": "Feb", "mm": 20}], "yFields": [{"key": "mm", "label": "Rain"}]}}"""
    }
}
