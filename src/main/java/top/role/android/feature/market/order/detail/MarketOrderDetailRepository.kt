package top.role.android.feature.market.order.detail

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.market.MobileMarketOrderDetailResponse

/**
 * 订单详情仓库。
 *
 * 通过 ConvexMobileClient 的底层客户端订阅，不在本地缓存订单详情。
 */
class MarketOrderDetailRepository(
  private val convexClient: ConvexMobileClient,
) {
  /**
   * 监听订单详情。
   *
   * @param orderId 订单 ID。
   * @return Convex 订阅结果 Flow。
   */
  fun observeOrderDetail(orderId: String): Flow<Result<MobileMarketOrderDetailResponse>> =
    convexClient.rawClient.subscribe<MobileMarketOrderDetailResponse>(
      "mobile/native/purchase/market:getMyMarketOrderDetail",
      mapOf("orderId" to orderId),
    )
}
