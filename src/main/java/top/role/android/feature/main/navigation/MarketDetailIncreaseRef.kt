package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定购买数量增加入口。 */
internal fun marketDetailIncreaseRef(model: MarketDetailViewModel): () -> Unit =
    model::increaseQuantity
