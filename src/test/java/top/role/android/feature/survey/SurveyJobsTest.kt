package top.role.android.feature.survey

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import kotlinx.serialization.json.JsonObject
import org.junit.Test
import top.role.android.testing.AppTest

/** J43 survey list, J44 taking a survey, and the required-answer rule. */
class SurveyJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}],
         "surveys": [
           {"id": "s1", "title": "Reading habits", "description": "How you read", "featured": true, "updatedAt": 2,
            "groups": [{"id": "g1", "items": [
              {"id": "i1", "kind": "question", "type": "shortText", "fieldId": "f_book", "title": "Favourite book", "required": true}]}]},
           {"id": "s2", "title": "Tea or coffee", "featured": true, "updatedAt": 1, "groups": []}]}
    """

    private fun openSurveyList() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        waitForText("Reading habits")
        awaitNodes(hasText("查看全部"), useUnmergedTree = true)[0].performClick()
        waitForText("推荐")
    }

    @Test
    fun surveyListShowsTheSurveys() {
        openSurveyList()
        waitForText("Tea or coffee")
        waitForText("How you read")
    }

    @Test
    fun takingASurveyStoresTheAnswer() {
        openSurveyList()
        awaitText("How you read", useUnmergedTree = true).performClick()
        waitForText("Favourite book")
        awaitNode(hasSetTextAction()).performTextInput("Dune")
        awaitText("提交", useUnmergedTree = true).performClick()
        waitForText("提交完成")
        val responses = server.store.table("surveyResponses").all()
        assertEquals(1, responses.size)
        assertEquals("\"Dune\"", (responses[0]["answers"] as JsonObject)["f_book"].toString())
    }

    @Test
    fun aRequiredAnswerLeftEmptyIsRefused() {
        openSurveyList()
        awaitText("How you read", useUnmergedTree = true).performClick()
        waitForText("Favourite book")
        awaitText("提交", useUnmergedTree = true).performClick()
        waitForText("还有必填题目未完成")
        assertEquals(0, server.store.table("surveyResponses").size)
    }
}
