/*
 * Subscribes to a Convex query that streams the quick-start banner cards as success or failure
 * Results.
 */
package top.role.android.feature.banner

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient

class BannerRepository(
    private val convexClient: ConvexMobileClient,
) {

    fun observeBanner(): Flow<Result<List<MobileShareCard>>> {
        return convexClient.rawClient.subscribe<List<MobileShareCard>>(
            name = "mobile/native/banner/get:getQuickStartBanner",
            args = emptyMap(),
        )
    }
}
