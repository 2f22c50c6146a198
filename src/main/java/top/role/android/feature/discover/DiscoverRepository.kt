/*
 * Exposes the Convex discover-page query as a flow by subscribing through the client's raw client
 * with no arguments.
 */
package top.role.android.feature.discover

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.discover.MobileDiscoverPage

class DiscoverRepository(
  private val convexClient: ConvexMobileClient,
) {
  fun observeDiscover(): Flow<Result<MobileDiscoverPage>> {
    val rawClient = convexClient.rawClient
    // Each emission is a Result, so callers handle a failed page as a value.
    return rawClient.subscribe<MobileDiscoverPage>(
      "mobile/android/discover:getDiscoverPage",
      emptyMap(),
    )
  }
}
