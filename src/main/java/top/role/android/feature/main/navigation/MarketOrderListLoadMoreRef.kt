package top.role.android.feature.main.navigation

import top.role.android.feature.market.order.MarketOrderListViewModel

/** 固定订单列表分页请求入口。 */
internal fun marketOrderListLoadMoreRef(model: MarketOrderListViewModel): () -> Unit =
    model::loadMore
