package top.role.android.feature.main.navigation

import top.role.android.feature.market.MarketListViewModel

/** 固定市场列表手动重试入口。 */
internal fun marketListRetryRef(
    model: MarketListViewModel,
): () -> Unit = model::retry
