/*
 * Reads and changes a single bounty by id through the raw client of the Convex wrapper.
 * observeDetail opens a live query for the bounty's details. take runs a one-shot mutation that
 * claims the bounty. Both send the id under the "bountyId" key.
 */
package top.role.android.feature.bounty.detail

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.bounty.MobileBountyDetailResponse
import top.role.android.core.model.bounty.MobileBountyTakeResult

class BountyDetailRepository(private val convexClient: ConvexMobileClient) {
    /**
     * Each emission is wrapped in a Result, so query failures arrive as values in the flow rather
     * than ending it.
     */
    fun observeDetail(bountyId: String): Flow<Result<MobileBountyDetailResponse>> {
        return convexClient.rawClient.subscribe<MobileBountyDetailResponse>(
            "mobile/native/bounty/index:getMobileBountyDetail",
            mapOf("bountyId" to bountyId),
        )
    }

    suspend fun take(bountyId: String): MobileBountyTakeResult {
        return convexClient.rawClient.mutation<MobileBountyTakeResult>(
            "mobile/native/bounty/index:takeMobileBounty",
            mapOf("bountyId" to bountyId),
        )
    }
}
