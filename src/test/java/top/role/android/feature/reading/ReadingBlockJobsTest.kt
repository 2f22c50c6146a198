/*
 * Signs in as u_ann, opens Bob's document from the discover tab and blocks its author from the
 * reading screen. It then checks that the server stored exactly one block from u_ann to u_bob, and
 * that the document's text is no longer shown.
 */
package top.role.android.feature.reading

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import top.role.android.testing.AppTest
import top.role.backend.string

/** Blocking a document's author from the reading screen. */
class ReadingBlockJobsTest : AppTest() {
    /**
     * One document by Bob in Bob's space, with a single text block whose text marks that the
     * document is open.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "createdAt": 1000}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "authorId": "u_bob",
                       "title": "Watering guide", "createdAt": 3000, "blocks": [{"kind": "text", "id": "b1",
                       "role": "paragraph", "align": "left", "inlines": [{"id": "i1", "text": "Water at dawn."}]}]}]}
    """

    /**
     * The block dialog holds a text field, which never settles under Robolectric on screens wider
     * than 320dp, so this test runs on a 320dp-wide screen.
     */
    @Test
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun blockingTheAuthorIsStoredAndClosesTheDocument() {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        awaitText("Watering guide", useUnmergedTree = true).performClick()
        waitForText("Water at dawn.")
        // The block action is an icon found by its content description; confirming it in the
        // dialog sends the block.
        awaitDescription("屏蔽用户").performClick()
        waitForText("屏蔽该用户？")
        awaitText("确认屏蔽").performClick()
        // Polls the store until the block row exists before reading it with single().
        waitFor { server.store.table("blocks").all().size == 1 }
        val block = server.store.table("blocks").all().single()
        assertEquals("u_ann", block.string("blockerId"))
        assertEquals("u_bob", block.string("blockedId"))
        // The document's text vanishing shows the reading screen closed after the block.
        waitFor { compose.onAllNodesWithText("Water at dawn.", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
    }
}
