package top.role.android.feature.main.navigation

import top.role.android.feature.market.MarketListViewModel

/** 固定市场列表分页请求入口。 */
internal fun marketListLoadMoreRef(
    model: MarketListViewModel,
): () -> Unit = model::loadMore
