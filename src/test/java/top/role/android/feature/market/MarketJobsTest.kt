/*
 * Drives the market screens as Ann from a seed of three listings with stock 5, 1 and 0 and one
 * pending order, o1. Navigation goes from the explore tab through the third 查看全部 (see all) to a
 * listing or to 订单 (orders), so the helpers build on openMarketList. Tests check the screen text
 * and the marketOrders table, and some change the store directly to watch the screen follow.
 */
package top.role.android.feature.market

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import top.role.android.testing.AppTest

/** The market list, buying with the region picker, my orders, an order's detail, and their rules. */
class MarketJobsTest : AppTest() {
    /**
     * o1's total of 12700 is 3 × 3900 plus the 1000 fee. It shows as ¥127.00, and feeLabel 运费
     * (shipping) appears beside the fee in the order detail.
     */
    private val seed = """
        {"users": [{"id": "u_ann", "phone": "13800000001", "name": "Ann"}],
         "marketListings": [
           {"id": "m1", "productId": "p1", "title": "Linen notebook", "subtitle": "A5, 120 pages", "kind": "physical",
            "priceCents": 3900, "allowMultiQuantity": true, "needsShippingAddress": true, "stockMode": "limited",
            "stockCount": 5, "featured": true, "updatedAt": 3, "sellerSpace": {"id": "sp1", "number": 1, "name": "Paper shop"}},
           {"id": "m2", "productId": "p2", "title": "Brass pen", "kind": "physical", "priceCents": 9900,
            "allowMultiQuantity": true, "stockMode": "limited", "stockCount": 1, "featured": true, "updatedAt": 2,
            "sellerSpace": {"id": "sp1", "number": 1, "name": "Paper shop"}},
           {"id": "m3", "productId": "p3", "title": "Ink bottle", "kind": "physical", "priceCents": 1500,
            "stockMode": "limited", "stockCount": 0, "featured": true, "updatedAt": 1,
            "sellerSpace": {"id": "sp1", "number": 1, "name": "Paper shop"}}],
         "marketOrders": [
           {"id": "o1", "outTradeNo": "MK1", "userId": "u_ann", "listingId": "m1", "productId": "p1", "sellerSpaceId": "sp1",
            "title": "Linen notebook", "kind": "physical", "quantity": 3, "unitPriceCents": 3900, "feeEnabled": true,
            "feeCents": 1000, "feeLabel": "运费", "totalPriceCents": 12700, "currency": "CNY", "status": "pending",
            "shippingInfo": {"receiverName": "Ann", "receiverPhone": "13800000001", "regionText": "上海市 市辖区 黄浦区",
                             "addressLine1": "1 Bund Road"},
            "paymentProvider": "wechat", "paymentChannel": "app", "prepayId": "wx1", "dueAt": 9, "createdAt": 5, "updatedAt": 5}]}
    """

    /**
     * The parameter lets a test pass an extended seed. this.seed names the field, because the
     * parameter shadows it.
     */
    private fun openMarketList(seed: String = this.seed) {
        launch(seed, userId = "u_ann")
        awaitText("探索", useUnmergedTree = true).performClick()
        waitForText("Linen notebook")
        // count = 3 waits for three 查看全部 links, and index 2, the third, is the one taken for the
        // market.
        awaitNodes(hasText("查看全部"), useUnmergedTree = true, count = 3)[2].performClick()
        waitForText("Brass pen")
    }

    private fun openListing(title: String) {
        openMarketList()
        awaitNodes(hasText(title), useUnmergedTree = true)[0].performClick()
        // 购买数量 (purchase quantity) marks the purchase form as loaded.
        waitForText("购买数量")
    }

    private fun openOrder() {
        openMarketList()
        awaitText("订单", useUnmergedTree = true).performClick()
        waitForText("我的购买")
        // o1 is picked out by its quantity text, 数量 3.
        awaitText("数量 3", useUnmergedTree = true).performClick()
        waitForText("订单详情")
    }

    /** Waits until the list can scroll to a node with [text], which a page may still be loading. */
    private fun scrollTo(text: String) = waitFor {
        // Scroll failures are caught, and waitFor retries until the target exists.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun type(label: String, text: String) {
        // Fields are found by their label text and scrolled into view before typing.
        awaitNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
    }

    @Test
    fun marketListShowsTheListings() {
        openMarketList()
        waitForText("Ink bottle")
        waitForText("¥39.00")
    }

    @Test
    fun buyingCreatesAPendingOrderWithTheRegionAndQuantity() {
        openListing("Linen notebook")
        // The single + tap is why the new order is expected to have quantity 2.
        awaitText("+", useUnmergedTree = true).performScrollTo().performClick()
        type("收件人", "Ann")
        type("手机号", "13800000001")
        awaitText("请选择省 / 市 / 区县", useUnmergedTree = true).performScrollTo().performClick()
        waitForText("请选择省份")
        // The region picker asks for province, then city, then district, in turn.
        awaitText("北京市", useUnmergedTree = true).performClick()
        awaitText("市辖区", useUnmergedTree = true).performClick()
        awaitText("东城区", useUnmergedTree = true).performClick()
        waitForText("北京市 市辖区 东城区")
        // 选择所在地区 (choose region) belongs to the picker sheet, so its absence means the sheet has
        // closed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("选择所在地区").fetchSemanticsNodes().isEmpty() }
        type("详细地址", "2 Chang'an Avenue")
        awaitNode(hasText("购买") and hasClickAction() and isEnabled()).performClick()
        // Nothing pays it here (no WeChat): the order is created pending and my orders shows it unpaid.
        waitFor { server.store.table("marketOrders").size == 2 }
        // A JSON string prints with its quotes, so o1 is compared in quoted form.
        val order = server.store.table("marketOrders").first { it["id"].toString() != "\"o1\"" }!!
        assertEquals("\"pending\"", order["status"].toString())
        // Compared as a double so that either an integer or a decimal JSON number passes.
        assertEquals(2.0, order["quantity"].toString().toDouble(), 0.0)
        assertEquals("\"北京市 市辖区 东城区\"", (order["shippingInfo"] as JsonObject)["regionText"].toString())
        awaitDescription("返回").performClick()
        awaitText("订单", useUnmergedTree = true).performClick()
        waitForText("数量 2")
        // Two 待支付 (unpaid) labels: o1 and the new order.
        assertEquals(2, compose.onAllNodesWithText("待支付", useUnmergedTree = true).fetchSemanticsNodes().size)
    }

    @Test
    fun myOrdersListsTheUsersOrders() {
        openMarketList()
        awaitText("订单", useUnmergedTree = true).performClick()
        waitForText("我的购买")
        waitForText("数量 3")
        waitForText("待支付")
        // ¥127.00 is o1's totalPriceCents of 12700 divided by 100.
        waitForText("¥127.00")
    }

    @Test
    fun myOrdersLoadPageAfterPage() {
        // 29 newer orders ahead of o1 (数量 3): pages of 12 bring o1 in with the third page.
        val newer = (1..29).joinToString("") { n ->
            """{"id": "n$n", "userId": "u_ann", "title": "Order $n", "kind": "physical", "quantity": 1,
                "totalPriceCents": 100, "status": "pending", "createdAt": ${5 + n}},"""
        }
        // Each new order ends with a comma and goes at the front of the array, so o1 still
        // follows. Their createdAt values of 6 to 34 make all of them newer than o1 (5).
        openMarketList(seed.replace("\"marketOrders\": [", "\"marketOrders\": [$newer"))
        awaitText("订单", useUnmergedTree = true).performClick()
        waitForText("Order 29")
        // Page one holds Orders 29 to 18 and page two Orders 17 to 6, so Order 6 ends page two.
        // Page three holds Orders 5 to 1 and then o1 (数量 3).
        for (lastOfPage in listOf("Order 6", "数量 3")) {
            scrollTo("加载更多")
            awaitText("加载更多", useUnmergedTree = true).performClick()
            scrollTo(lastOfPage)
        }
    }

    @Test
    fun orderDetailShowsTheOrder() {
        openOrder()
        // The address line joins regionText and addressLine1 with a space.
        waitForText("上海市 市辖区 黄浦区 1 Bund Road")
        waitForText("Ann 13800000001")
        waitForText("MK1")
        // The fee line uses feeLabel, and 1000 cents shows as ¥10.00.
        waitForText("运费 ¥10.00")
    }

    @Test
    fun quantityStopsAtTheStockAndASoldOutListingCannotBeBought() {
        openListing("Brass pen")
        // Brass pen has stockCount 1, so + is disabled at the starting quantity.
        awaitNode(hasText("+") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        awaitDescription("返回").performClick()
        awaitText("Ink bottle", useUnmergedTree = true).performClick()
        // Ink bottle has stockCount 0 and shows 已售罄 (sold out), and its 购买 (buy) button is
        // disabled.
        waitForText("已售罄")
        awaitNode(hasText("购买") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun anUnpaidOrderStaysPendingUntilPaid() {
        openOrder()
        waitForText("待支付")
        // The store is patched directly, and the open detail must switch to 已支付 (paid) without any
        // user action.
        server.store.table("marketOrders").patch("o1", "status" to "paid")
        waitForText("已支付")
    }
}
