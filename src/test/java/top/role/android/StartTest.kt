package top.role.android

import androidx.compose.ui.test.performClick
import org.junit.Test
import top.role.android.testing.AppTest

/** The start opens the Day tab in the guest room; each bottom tab opens its screen. */
class StartTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}],
         "banners": [{"id": "b1", "title": "Spring reading week", "text": "Join the week"}]}
    """

    @Test
    fun startOpensTheDayTabInTheGuestRoom() {
        launch(seed)
        waitForText("近期笔记")
        waitForText("当日未记录")
    }

    @Test
    fun eachBottomTabOpensItsScreen() {
        launch(seed)
        // Signed out, discover and chat open on their sign-in gate; explore shows the banner.
        for ((tab, shows) in listOf("发现" to "登录后继续", "聊天" to "登录后继续", "探索" to "Spring reading week", "记录" to "近期笔记")) {
            awaitText(tab, useUnmergedTree = true).performClick()
            waitForText(shows)
        }
    }
}
