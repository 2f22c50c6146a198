/*
 * Checks that reporting a document needs a chosen reason. Ann opens Bob's document from the
 * discover tab, the submit button stays disabled until a reason is picked, and the report is then
 * read back from the server's reports table with its reason code and target id.
 */
package top.role.android.feature.reading

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest
import top.role.backend.string

/** Reporting a document from the reading screen. */
class ReportJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "createdAt": 1000}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "authorId": "u_bob",
                       "title": "Watering guide", "createdAt": 3000, "blocks": [{"kind": "text", "id": "b1",
                       "role": "paragraph", "align": "left", "inlines": [{"id": "i1", "text": "Water at dawn."}]}]}]}
    """

    /** Opens the document from the discover home as the signed-in reader Ann. */
    private fun openDoc() {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        awaitText("Watering guide", useUnmergedTree = true).performClick()
        waitForText("Water at dawn.")
    }

    @Test
    fun reportNeedsAReasonAndIsStored() {
        openDoc()
        awaitDescription("举报").performClick()
        waitForText("请选择举报原因")
        // performScrollTo brings the button into view before checking it; with no reason chosen it
        // must not be enabled.
        awaitText("提交举报").performScrollTo().assertIsNotEnabled()
        awaitText("垃圾信息").performScrollTo().performClick()
        awaitText("提交举报").performScrollTo().performClick()
        waitFor { server.store.table("reports").all().size == 1 }
        val report = server.store.table("reports").all().single()
        // The chosen label is stored as the reason code spam, and the target is the opened
        // document d1.
        assertEquals("spam", report.string("reason"))
        assertEquals("d1", report.string("targetId"))
        // The sheet must close after submitting, shown by its prompt text leaving the screen
        // within ten seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("请选择举报原因").fetchSemanticsNodes().isEmpty() }
    }
}
