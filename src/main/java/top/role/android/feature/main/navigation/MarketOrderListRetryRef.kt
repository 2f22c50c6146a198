package top.role.android.feature.main.navigation

import top.role.android.feature.market.order.MarketOrderListViewModel

/** 固定订单列表手动重试入口。 */
internal fun marketOrderListRetryRef(model: MarketOrderListViewModel): () -> Unit = model::retry
