package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定详情页手动重试入口。 */
internal fun marketDetailRetryRef(model: MarketDetailViewModel): () -> Unit = model::retry
