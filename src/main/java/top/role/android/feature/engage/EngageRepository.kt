/*
 * Exposes the engage home data as a live Convex subscription that emits each update or failure as
 * a Result.
 */
package top.role.android.feature.engage

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.engage.MobileEngageHome

class EngageRepository(private val convexClient: ConvexMobileClient) {
    /**
     * Subscribes to getMobileEngageHome with no arguments.
     */
    fun observeHome(): Flow<Result<MobileEngageHome>> =
        convexClient.rawClient.subscribe<MobileEngageHome>(
            "mobile/native/engage/index:getMobileEngageHome",
            emptyMap(),
        )
}
