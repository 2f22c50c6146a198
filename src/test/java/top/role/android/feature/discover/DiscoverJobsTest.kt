package top.role.android.feature.discover

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import top.role.android.testing.AppTest

/** J18-J23: the discover home, its lists and the space and topic detail screens. */
class DiscoverJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "description": "Plants and soil", "ownerId": "u_bob",
                     "featured": true, "createdAt": 1000}],
         "topics": [{"id": "t1", "spaceId": "s1", "ownerId": "u_bob", "title": "Tomatoes", "description": "Growing tips",
                     "createdAt": 2000}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "topicId": "t1", "authorId": "u_bob",
                       "title": "Watering guide", "description": "How often", "createdAt": 3000,
                       "blocks": [{"kind": "paragraph", "text": "Water at dawn."}]}]}
    """

    private fun openDiscover() {
        launch(seed, userId = "u_ann")
        compose.onNodeWithText("发现", useUnmergedTree = true).performClick()
    }

    @Test
    fun discoverHomeShowsSpacesTopicsAndContents() {
        openDiscover()
        waitForText("Garden Club")
        waitForText("Tomatoes")
        waitForText("Watering guide")
    }
}
