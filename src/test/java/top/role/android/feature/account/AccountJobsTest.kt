/*
 * Walks through the account area from the explore tab for the seeded user u_ann, who has a balance
 * of 42, and one credit pack p1 worth 60 credits at 600 minor units. The password and purchase
 * tests check the server store directly. The WeChat Pay test puts a WeChat package, with signature
 * and pay-entry metadata, into the package manager and waits for the app to start it. It then
 * marks the order paid in the store and delivers a PayResp through the SDK's MMessageActV2 channel
 * to the app's WXPayEntryActivity. Settings are read back through a new AppPreferencesRepository,
 * so the values must have reached storage.
 */
package top.role.android.feature.account

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import top.role.android.core.auth.AuthRepository
import top.role.android.core.network.auth.AuthApi
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.AppPreferencesRepository
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.core.storage.SessionStorage
import top.role.android.testing.AppTest
import top.role.android.wxapi.WXPayEntryActivity

/**
 * Settings, the account home, the password, buying credits and the WeChat Pay result reaching the
 * app, from the explore tab.
 */
class AccountJobsTest : AppTest() {
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann Lee", "balance": 42}],
         "creditPacks": [{"id": "p1", "packKey": "pack_small", "title": "Small pack", "amountMinor": 600, "credits": 60}]}
    """

    /**
     * Opens the account page signed in as u_ann and waits for the seeded name, so callers start on
     * a loaded account home.
     */
    private fun openAccount() {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        awaitDescription("账号安全").performClick()
        waitForText("Ann Lee")
    }

    @Test
    fun theAccountHomeShowsTheProfileAndBalance() {
        openAccount()
        // The phone number shows masked: the first three and last four digits stay, and the middle
        // four become asterisks.
        waitForText("138****0001")
        // Matched as a substring, since the balance 42 sits inside longer text.
        waitForText("42", substring = true)
    }

    @Test
    fun aPasswordSetInTheAccountIsTheOnePasswordLoginAccepts() {
        openAccount()
        // Scrolls before clicking, because the entry may lie outside the visible area and a click
        // on an off-screen node fails.
        awaitText("设置密码").performScrollTo().performClick()
        waitForText("确认新密码")
        awaitText("新密码").performTextInput("new-pass-1")
        awaitText("确认新密码").performTextInput("new-pass-1")
        // Matching both the text and a click action picks out the submit button on the password
        // screen.
        awaitNode(hasText("设置密码") and hasClickAction()).performClick()
        waitForText("密码已保存。")
        // A separate AuthRepository with its own storage logs in through the server with the new
        // password. This shows the password saved from the account screen is the one login checks.
        val login = runBlocking {
            AuthRepository(AuthApi(server.url, SessionStorage(app))).signInWithPassword("13800000001", "new-pass-1")
        }
        assertTrue(login.isSuccess)
    }

    @Test
    fun buyingCreditsCreatesAnOrderThatStaysPending() {
        openAccount()
        awaitText("购买 Credits").performScrollTo().performClick()
        // The pack costs 600 minor units, which is ¥6. The rest of the button's text is covered by
        // the substring match.
        awaitText("购买 ¥6", substring = true).performScrollTo().performClick()
        // The order is created on the site; nothing pays it (the WeChat SDK cannot start here).
        waitFor { server.store.table("creditPurchases").all().isNotEmpty() }
        // Settles the UI before reading, so the order row and the screen's reaction are in place.
        settle()
        val orders = server.store.table("creditPurchases").all()
        // Store values come out as JSON text, hence trim('"'). There is exactly one order, and its
        // status is still pending.
        assertEquals(listOf("pending"), orders.map { it["status"].toString().trim('"') })
        // WeChat is not installed here, so the launcher's own failure is what the screen shows.
        waitForText("请先安装微信，再进行支付。")
    }

    @Test
    fun aWechatPayResultReachesTheAppWhichPollsTheOrder() {
        installWechat()
        openAccount()
        awaitText("购买 Credits").performScrollTo().performClick()
        awaitText("购买 ¥6", substring = true).performScrollTo().performClick()
        waitFor { server.store.table("creditPurchases").all().isNotEmpty() }
        // The PayReq went to WeChat; the site then hears from WeChat that the order is paid.
        waitFor { shadowOf(app).nextStartedActivity?.component?.packageName == "com.tencent.mm" }
        val order = server.store.table("creditPurchases").all().single()
        // The order id is also JSON-quoted and is trimmed before the patch. Only the store marks
        // the order paid; whether the credits reach the balance is checked at the end.
        server.store.table("creditPurchases").patch(order["id"].toString().trim('"'), mapOf("status" to "paid"))
        // WeChat answers the way the SDK's channel delivers it, to <package>.wxapi.WXPayEntryActivity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://"
            bundle = Bundle().apply {
                // PayResp writes its fields into the bundle; errCode ERR_OK is the success answer.
                PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // MMessageActV2.send only records a started activity. Creating WXPayEntryActivity from
        // that recorded intent is what runs the app's handling of the reply.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).create()
        waitForText("已到账")
        // 42 seeded plus 60 from pack p1 gives 102. substringBefore('.') drops a fractional part
        // such as the one in 102.0.
        assertEquals("102", server.store.users.get("u_ann")?.get("balance").toString().substringBefore('.'))
    }

    /** Plays the host's part: a WeChat app with its signing certificate and pay entry is installed. */
    private fun installWechat() {
        val info = PackageInfo().apply {
            packageName = "com.tencent.mm"
            // The package's signature is built from the certificate constant below.
            signatures = arrayOf(Signature(WECHAT_CERT))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // Metadata the SDK reads from an installed WeChat: the pay entry class, and an
                    // open-SDK version equal to the app's own SDK constant.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT)
                }
            }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun settingsAreKeptInTheAppPreferences() {
        // Settings are opened signed out, so preferences do not depend on an account.
        launch(seed)
        awaitText("探索", useUnmergedTree = true).performClick()
        awaitDescription("设置").performClick()
        awaitText("外观").performClick()
        awaitText("深色").performClick()
        awaitText("每周开始于").performClick()
        awaitText("星期日").performClick()
        awaitText("舒展").performScrollTo().performClick()
        val preferences = AppPreferencesRepository(app)
        // Waits on the last choice made, the relaxed reading preset, then reads the appearance and
        // week-start choices once.
        waitFor { runBlocking { preferences.docReadingPreset.first() } == DocReadingPreset.Relaxed }
        runBlocking {
            assertEquals(AppAppearance.Dark, preferences.appearance.first())
            assertEquals(WeekStart.Sunday, preferences.weekStart.first())
        }
    }

    private companion object {
        /** WeChat's signing certificate, the one the SDK checks an installed WeChat against. */
        const val WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
