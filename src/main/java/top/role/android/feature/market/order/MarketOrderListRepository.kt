/*
 * Exposes the market order list as a live subscription to one backend query, delivering each
 * result or failure as a Result.
 */
package top.role.android.feature.market.order

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.market.MobileMarketOrderListResponse

class MarketOrderListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * Offset and limit go into the query args unchanged; the defaults ask for the first 12 orders.
     */
    fun observeOrders(
        offset: Double = 0.0,
        limit: Double = 12.0,
    ): Flow<Result<MobileMarketOrderListResponse>> {
        // Collecting re-emits whenever the subscribed query result changes.
        return convexClient.rawClient.subscribe<MobileMarketOrderListResponse>(
            "mobile/native/purchase/market:listMyMarketOrders",
            args = mapOf("offset" to offset, "limit" to limit),
        )
    }
}
