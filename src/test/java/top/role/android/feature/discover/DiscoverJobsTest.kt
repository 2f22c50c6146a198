/*
 * Checks that the discover screens render seeded spaces, topics and documents for Ann: the home
 * lists all three, 更多 (more) opens the full space list, and tapping a space or topic opens its
 * detail. The seed is a function so that one test can append six extra featured spaces to the
 * spaces array.
 */
package top.role.android.feature.discover

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import org.junit.Test
import top.role.android.testing.AppTest

/** The discover home, the space list and the space and topic detail screens. */
class DiscoverJobsTest : AppTest() {
    // Six more featured spaces, older than Garden Club: the discover home shows six, "Club 1" only the list.
    private val sixOlderFeatured = (1..6).joinToString("") { n ->
        """, {"id": "o$n", "name": "Club $n", "ownerId": "u_bob", "featured": true, "createdAt": ${n * 100}}"""
    }

    /**
     * olderFeatured is spliced right after s1 inside the spaces array, so it must be empty or
     * start with a comma.
     */
    private fun seed(olderFeatured: String = "") = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "description": "Plants and soil", "ownerId": "u_bob",
                     "featured": true, "createdAt": 1000}$olderFeatured],
         "topics": [{"id": "t1", "spaceId": "s1", "ownerId": "u_bob", "title": "Tomatoes", "description": "Growing tips",
                     "createdAt": 2000}],
         "contents": [{"id": "d1", "contentType": "doc", "spaceId": "s1", "topicId": "t1", "authorId": "u_bob",
                       "title": "Watering guide", "description": "How often", "createdAt": 3000,
                       "blocks": []}]}
    """

    /**
     * Defaults to the plain seed. Launches as Ann and switches to the 发现 (discover) tab.
     */
    private fun openDiscover(seed: String = seed()) {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
    }

    @Test
    fun discoverHomeShowsSpacesTopicsAndContents() {
        openDiscover()
        waitForText("Garden Club")
        waitForText("Tomatoes")
        waitForText("Watering guide")
    }

    @Test
    fun spaceListOpensFromMore() {
        openDiscover(seed(sixOlderFeatured))
        waitForText("推荐")
        // With seven featured spaces, the home leaves out Club 1, the oldest (createdAt 100).
        compose.onNodeWithText("Club 1", useUnmergedTree = true).assertDoesNotExist()
        // The first 更多 on the home is taken to be the space section's.
        awaitNodes(hasText("更多"), useUnmergedTree = true)[0].performClick()
        waitForText("Club 1")
    }

    @Test
    fun spaceDetailShowsItsTopicsAndContents() {
        openDiscover()
        // Garden Club can match more than one node on the home, so the first match is tapped.
        awaitNodes(hasText("Garden Club"), useUnmergedTree = true)[0].performClick()
        // 空间内容 (space contents) marks the space detail screen.
        waitForText("空间内容")
        waitForText("Watering guide")
        waitForText("Tomatoes")
    }

    @Test
    fun topicDetailListsItsDocuments() {
        openDiscover()
        awaitText("Tomatoes", useUnmergedTree = true).performClick()
        waitForText("Growing tips")
        waitForText("Watering guide")
        waitForText("How often")
    }
}
