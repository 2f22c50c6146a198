/*
 * Exposes the account home data as a live subscription to a backend query, with no arguments,
 * through the client's raw client.
 */
package top.role.android.feature.account

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.account.MobileAccountHome

/**
 * Keeps no state beyond the injected client.
 */
class AccountRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * Query errors arrive as failed Results, not thrown.
     */
    fun observeAccountHome(): Flow<Result<MobileAccountHome>> =
        convexClient.rawClient.subscribe<MobileAccountHome>(
            "mobile/native/account/get:getMobileAccountHome",
            emptyMap(),
        )
}
