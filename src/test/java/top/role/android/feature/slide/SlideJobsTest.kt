/*
 * Checks the audience questions sheet on a slide deck. Ann opens Bob's two-page deck and opens the
 * question sheet, which must show the seeded question of the current page and follow page changes.
 * Her new question is then read back from the slideQuestions table.
 */
package top.role.android.feature.slide

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest
import top.role.backend.string

/** A slide deck and its audience questions. */
class SlideJobsTest : AppTest() {
    /**
     * Two open questions, one per page at cardIndex 0 and 1, so switching pages changes which one
     * shows.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "createdAt": 1000}],
         "contents": [{"id": "sl1", "contentType": "slide", "spaceId": "s1", "authorId": "u_bob",
                       "title": "Pruning deck", "createdAt": 3000, "canvasW": 1280, "canvasH": 720,
                       "pages": [{"id": "pg1"}, {"id": "pg2", "order": 1, "index": 1}]}],
         "slideQuestions": [
           {"id": "q1", "slideId": "sl1", "cardIndex": 0, "userId": "u_ann", "text": "When to prune?", "status": "open", "createdAt": 1},
           {"id": "q2", "slideId": "sl1", "cardIndex": 1, "userId": "u_ann", "text": "Where to cut?", "status": "open", "createdAt": 2}]}
    """

    @Test
    fun readerAsksAQuestionOnASlide() {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        awaitText("Pruning deck", useUnmergedTree = true).performClick()
        awaitDescription("在线提问").performClick()
        waitForText("输入你想问的问题，主讲人可以根据当前演示页理解上下文。")
        // The sheet shows its page's questions when it opens and when its page changes, without 刷新.
        waitForText("When to prune?")
        // Tapping the page number 2 moves to the second page, cardIndex 1, whose question must
        // then appear.
        awaitText("2").performClick()
        waitForText("Where to cut?")
        awaitText("输入你想问的问题，主讲人可以根据当前演示页理解上下文。").performTextInput("Which shears?")
        awaitText("提问").performClick()
        // The two seeded rows plus the new one; the new row is taken as the last in the table.
        waitFor { server.store.table("slideQuestions").all().size == 3 }
        val question = server.store.table("slideQuestions").all().last()
        assertEquals("Which shears?", question.string("text"))
        assertEquals("u_ann", question.string("userId"))
    }
}
