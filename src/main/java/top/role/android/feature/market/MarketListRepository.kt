/*
 * Opens a live subscription to one page of market listings on the Convex backend, emitting a new
 * result whenever that query's data changes.
 */
package top.role.android.feature.market

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.market.MobileMarketListMode
import top.role.android.core.model.market.MobileMarketPage

class MarketListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * A null cursor asks for the first page; later pages pass the cursor the server returned with
     * the previous page.
     */
    fun observePage(
        mode: MobileMarketListMode,
        cursor: String? = null,
        numItems: Double = 12.0,
    ): Flow<Result<MobileMarketPage>> = convexClient.rawClient.subscribe<MobileMarketPage>(
        name = "mobile/native/market/index:listMobileMarketListings",
        args = buildMap<String, Any?> {
            put("mode", mode.value)
            put(
                "paginationOpts",
                buildMap<String, Any?> {
                    put("numItems", numItems)
                    put("cursor", cursor)
                },
            )
        },
    )
}
