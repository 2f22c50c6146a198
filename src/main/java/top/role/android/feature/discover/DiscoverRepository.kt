package top.role.android.feature.discover

import dev.convex.android.ConvexClient
import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.discover.MobileDiscoverPage

class DiscoverRepository(
  private val convexClient: ConvexMobileClient,
) {
  fun observeDiscover(): Flow<Result<MobileDiscoverPage>> {
    // Throws ClassCastException if rawClient is not a ConvexClient.
    val rawClient = convexClient.rawClient as ConvexClient
    // The discover page query is sent with no arguments.
    return rawClient.subscribe<MobileDiscoverPage>(
      "mobile/android/discover:getDiscoverPage",
      emptyMap(),
    )
  }
}
