/*
 * Opens a live subscription to the listMobileBounties query for one list mode and page window,
 * emitting each update as a Result-wrapped MobileBountyPage.
 */
package top.role.android.feature.bounty

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.bounty.MobileBountyListMode
import top.role.android.core.model.bounty.MobileBountyPage

class BountyListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * A null cursor starts from the first page, and numItems defaults to 12 items per page.
     */
    fun observePage(
        mode: MobileBountyListMode,
        cursor: String? = null,
        numItems: Double = 12.0,
    ): Flow<Result<MobileBountyPage>> = convexClient.rawClient.subscribe<MobileBountyPage>(
        "mobile/native/bounty/index:listMobileBounties",
        mapOf(
            "mode" to mode.value,
            "paginationOpts" to mapOf(
                "numItems" to numItems,
                "cursor" to cursor,
            ),
        ),
    )
}
