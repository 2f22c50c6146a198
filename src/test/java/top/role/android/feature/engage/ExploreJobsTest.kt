/*
 * Launches as Ann with one banner, one featured survey, one open bounty and one market listing. It
 * then opens the 探索 (explore) tab and waits for each seeded title, so a single test covers the
 * banner and all three sections.
 */
package top.role.android.feature.engage

import androidx.compose.ui.test.performClick
import org.junit.Test
import top.role.android.testing.AppTest

/** The explore tab shows the quick-start banner above the engage home's three sections. */
class ExploreJobsTest : AppTest() {
    /**
     * Each table holds a single row whose title is the text the test waits for.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}],
         "banners": [{"id": "b1", "title": "Spring reading week", "text": "Join the week"}],
         "surveys": [{"id": "s1", "title": "Reading habits", "featured": true, "groups": []}],
         "bounties": [{"id": "y1", "title": "Translate a poem", "kind": "task", "status": "open", "rewardC": 200}],
         "marketListings": [{"id": "m1", "productId": "p1", "title": "Linen notebook", "kind": "physical",
                             "priceCents": 3900, "stockMode": "unlimited"}]}
    """

    @Test
    fun exploreHomeShowsBannerAndEngageSections() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        waitForText("Spring reading week")
        waitForText("Reading habits")
        waitForText("Translate a poem")
        waitForText("Linen notebook")
    }
}
