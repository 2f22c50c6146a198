package top.role.android.feature.account

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import top.role.android.core.auth.AuthRepository
import top.role.android.core.network.auth.AuthApi
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.AppPreferencesRepository
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.core.storage.SessionStorage
import top.role.android.testing.AppTest

/** Settings (J6), the account home (J7), the password (J8) and buying credits (J9), from the explore tab. */
class AccountJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann Lee", "balance": 42}],
         "creditPacks": [{"id": "p1", "packKey": "pack_small", "title": "Small pack", "amountMinor": 600, "credits": 60}]}
    """

    private fun openAccount() {
        launch(seed, userId = "u_ann")
        compose.onNodeWithText("探索", useUnmergedTree = true).performClick()
        compose.onNodeWithContentDescription("账号安全").performClick()
        waitForText("Ann Lee")
    }

    @Test
    fun theAccountHomeShowsTheProfileAndBalance() {
        openAccount()
        waitForText("138****0001")
        waitForText("42", substring = true)
    }

    @Test
    fun aPasswordSetInTheAccountIsTheOnePasswordLoginAccepts() {
        openAccount()
        compose.onNodeWithText("设置密码").performScrollTo().performClick()
        waitForText("确认新密码")
        compose.onNodeWithText("新密码").performTextInput("new-pass-1")
        compose.onNodeWithText("确认新密码").performTextInput("new-pass-1")
        compose.onNode(hasText("设置密码") and hasClickAction()).performClick()
        waitForText("密码已保存。")
        val login = runBlocking {
            AuthRepository(AuthApi(server.url, SessionStorage(app))).signInWithPassword("13800000001", "new-pass-1")
        }
        assertTrue(login.isSuccess)
    }

    @Test
    fun buyingCreditsCreatesAnOrderThatStaysPending() {
        openAccount()
        compose.onNodeWithText("购买 Credits").performScrollTo().performClick()
        waitForText("购买 ¥6", substring = true)
        compose.onNodeWithText("购买 ¥6", substring = true).performScrollTo().performClick()
        // The order is created on the site; nothing pays it (the WeChat SDK cannot start here).
        waitFor { server.store.table("creditPurchases").all().isNotEmpty() }
        settle()
        val orders = server.store.table("creditPurchases").all()
        assertEquals(listOf("pending"), orders.map { it["status"].toString().trim('"') })
    }

    @Test
    fun settingsAreKeptInTheAppPreferences() {
        launch(seed)
        compose.onNodeWithText("探索", useUnmergedTree = true).performClick()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.onNodeWithText("外观").performClick()
        compose.onNodeWithText("深色").performClick()
        compose.onNodeWithText("每周开始于").performClick()
        compose.onNodeWithText("星期日").performClick()
        compose.onNodeWithText("舒展").performScrollTo().performClick()
        val preferences = AppPreferencesRepository(app)
        waitFor { runBlocking { preferences.docReadingPreset.first() } == DocReadingPreset.Relaxed }
        runBlocking {
            assertEquals(AppAppearance.Dark, preferences.appearance.first())
            assertEquals(WeekStart.Sunday, preferences.weekStart.first())
        }
    }
}
