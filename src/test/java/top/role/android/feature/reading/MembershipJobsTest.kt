/*
 * Signs in as u_ann, opens the featured space from the discover tab, picks the yearly plan and
 * taps the WeChat pay button. It then checks the server's store for exactly one pending purchase
 * of plan m12 by u_ann, and that the space still tells her she is not a member.
 */
package top.role.android.feature.reading

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest
import top.role.backend.string

/** Buying a space's membership (the order stays unpaid: nothing pays it here). */
class MembershipJobsTest : AppTest() {
    /**
     * Bob owns the featured space with membership enabled; plans m1 and m12 are seeded, and the
     * test only checks which plan key the order records.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}, {"id": "u_bob", "name": "Bob"}],
         "spaces": [{"id": "s1", "name": "Garden Club", "ownerId": "u_bob", "featured": true, "createdAt": 1000,
                     "membershipEnabled": true, "membershipMonthlyPriceCents": 1000}],
         "membershipPlans": [{"id": "mp1", "spaceId": "s1", "key": "m1", "label": "One month", "months": 1, "factorBps": 10000, "sortOrder": 1},
                             {"id": "mp2", "spaceId": "s1", "key": "m12", "label": "One year", "months": 12, "factorBps": 8000, "sortOrder": 2}]}
    """

    @Test
    fun buyingAMembershipCreatesAPendingOrderForThePlan() {
        launch(seed, userId = "u_ann")
        awaitText("发现", useUnmergedTree = true).performClick()
        awaitNodes(hasText("Garden Club"), useUnmergedTree = true)[0].performClick()
        awaitText("开通会员", useUnmergedTree = true).performClick()
        awaitText("One year", useUnmergedTree = true).performClick()
        // Matching on text, click action and enabled waits until the pay button is usable after
        // the plan is picked.
        awaitNode(hasText("微信支付开通") and hasClickAction() and isEnabled()).performClick()
        // WeChat is not installed here: the order is created and stays pending, and Ann is still no member.
        waitFor { server.store.table("membershipPurchases").all().size == 1 }
        val order = server.store.table("membershipPurchases").all().single()
        assertEquals("pending", order.string("status"))
        assertEquals("m12", order.string("planKey"))
        assertEquals("u_ann", order.string("userId"))
        waitForText("你还不是会员")
    }
}
