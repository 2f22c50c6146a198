package top.role.android.feature.discover

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Test
import top.role.android.testing.AppTest
import kotlin.math.abs

/** The topic and content lists, opened from the discover home's "更多", paged to their end. */
class DiscoverListJobsTest : AppTest() {
    // Thirteen of each: the discover home shows six, a list page twelve, the thirteenth (oldest) is on page two.
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "createdAt": 1000}],
         "topics": [${(1..13).joinToString { """{"id": "t$it", "spaceId": "s1", "ownerId": "u_bob", "title": "Topic $it", "createdAt": ${1000 + it}}""" }}],
         "contents": [${(1..13).joinToString { """{"id": "d$it", "contentType": "doc", "spaceId": "s1", "authorId": "u_bob", "title": "Doc $it", "createdAt": ${2000 + it}, "blocks": []}""" }}]}
    """

    /** Opens the discover tab and taps the "更多" of the section headed [section]. */
    private fun openMore(section: String) {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        waitForText(section)
        awaitNode(hasScrollToNodeAction()).performScrollToNode(hasText(section))
        // Every header's "更多" sits in the list beside its title: take the one level with [section].
        val top = awaitText(section).fetchSemanticsNode().boundsInRoot.center.y
        val mores = awaitNodes(hasText("更多"))
        val index = mores.fetchSemanticsNodes().withIndex().minBy { (_, node) -> abs(node.boundsInRoot.center.y - top) }.index
        mores[index].performClick()
    }

    /** Scrolls the open list until [text] is in it (reaching the end may load the next page first). */
    private fun scrollTo(text: String) {
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    @Test
    fun topicListOpensFromMoreAndPagesToItsEnd() {
        openMore("话题")
        waitForText("Topic 13")
        // Scrolling to the end of the first page loads the next one by itself.
        scrollTo("没有更多了")
        scrollTo("Topic 1")
    }

    @Test
    fun contentListOpensFromMoreAndPagesToItsEnd() {
        openMore("最新内容")
        waitForText("Doc 13")
        waitForText("暂无演示文稿")
        scrollTo("加载更多")
        // A tap while the featured feed's first page still loads is ignored: tap again until page two comes.
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasText("加载更多")).performClick() }
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Doc 1")) }.isSuccess
        }
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("加载更多")).fetchSemanticsNodes().isEmpty() }
    }
}
