/*
 * Covers the surveys: the list reached from the explore tab, answering a short text question,
 * typing a number with a minimum, and refusing a submit that leaves a required question empty.
 * Each test opens the list through the first see-all link, then a survey by its description, and
 * checks the stored surveyResponses rows.
 */
package top.role.android.feature.survey

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import kotlinx.serialization.json.JsonObject
import org.junit.Test
import top.role.android.testing.AppTest

/** The survey list, taking a survey, and the required-answer rule. */
class SurveyJobsTest : AppTest() {
    /**
     * Three featured surveys: s1 with one required short text field, s2 with no groups or
     * description, and s3 with one number field whose min is 10.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}],
         "surveys": [
           {"id": "s1", "title": "Reading habits", "description": "How you read", "featured": true, "updatedAt": 2,
            "groups": [{"id": "g1", "items": [
              {"id": "i1", "kind": "question", "type": "shortText", "fieldId": "f_book", "title": "Favourite book", "required": true}]}]},
           {"id": "s2", "title": "Tea or coffee", "featured": true, "updatedAt": 1, "groups": []},
           {"id": "s3", "title": "Garden size", "description": "Your plot", "featured": true, "updatedAt": 0,
            "groups": [{"id": "g3", "items": [
              {"id": "i3", "kind": "question", "type": "number", "fieldId": "f_area", "title": "Square metres", "min": 10}]}]}]}
    """

    private fun openSurveyList() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        waitForText("Reading habits")
        // The first see-all link leads to the survey list, whose recommended heading marks it
        // loaded.
        awaitNodes(hasText("查看全部"), useUnmergedTree = true)[0].performClick()
        waitForText("推荐")
    }

    private fun openSurvey(description: String, firstQuestion: String) {
        openSurveyList()
        // Surveys are opened by description, so s2, which has none, is only checked in the list.
        awaitText(description, useUnmergedTree = true).performClick()
        waitForText(firstQuestion)
    }

    @Test
    fun surveyListShowsTheSurveys() {
        openSurveyList()
        waitForText("Tea or coffee")
        waitForText("How you read")
    }

    @Test
    fun takingASurveyStoresTheAnswer() {
        openSurvey("How you read", "Favourite book")
        awaitNode(hasSetTextAction()).performTextInput("Dune")
        awaitText("提交", useUnmergedTree = true).performClick()
        waitForText("提交完成")
        val responses = server.store.table("surveyResponses").all()
        assertEquals(1, responses.size)
        // Answers are keyed by fieldId, and a text answer is a JSON string, so toString keeps its
        // quotes.
        assertEquals("\"Dune\"", (responses[0]["answers"] as JsonObject)["f_book"].toString())
    }

    @Test
    fun aNumberIsTypedOneDigitAtATime() {
        openSurvey("Your plot", "Square metres")
        // "1" alone is below the minimum of 10; the field keeps it so that "15" can be typed.
        awaitNode(hasSetTextAction()).performTextInput("1")
        waitForText("1")
        awaitNode(hasSetTextAction()).performTextInput("5")
        waitForText("15")
        awaitText("提交", useUnmergedTree = true).performClick()
        waitForText("提交完成")
        val answers = server.store.table("surveyResponses").all().single()["answers"] as JsonObject
        // The number answer is stored as a JSON number with a decimal point, so 15 reads back as
        // 15.0.
        assertEquals("15.0", answers["f_area"].toString())
    }

    @Test
    fun aRequiredAnswerLeftEmptyIsRefused() {
        openSurvey("How you read", "Favourite book")
        awaitText("提交", useUnmergedTree = true).performClick()
        waitForText("还有必填题目未完成")
        // A refused submit writes no response row.
        assertEquals(0, server.store.table("surveyResponses").size)
    }
}
