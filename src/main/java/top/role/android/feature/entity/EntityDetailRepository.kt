/*
 * Streams space entity detail through the Convex client's raw subscription. Each update arrives as
 * a Result.
 */
package top.role.android.feature.entity

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.entity.EntityDetailResponse

/**
 * 实体详情仓库：订阅空间实体详情。
 */
class EntityDetailRepository(
  private val convexClient: ConvexMobileClient,
) {
  fun observeSpaceDetail(id: String): Flow<Result<EntityDetailResponse>> {
    val rawClient = convexClient.rawClient
    // Requests the entity with type "space", a contentLimit of 12 and an eventsLimit of 3. The
    // numeric limits are passed as Double values.
    return rawClient.subscribe<EntityDetailResponse>(
      name = "mobile/native/space/get:getMobileEntityDetail",
      args = mapOf(
        "type" to "space",
        "id" to id,
        "contentLimit" to 12.0,
        "eventsLimit" to 3.0,
      ),
    )
  }

}
