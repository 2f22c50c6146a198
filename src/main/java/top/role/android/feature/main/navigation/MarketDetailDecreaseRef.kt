package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定购买数量减少入口。 */
internal fun marketDetailDecreaseRef(model: MarketDetailViewModel): () -> Unit =
    model::decreaseQuantity
