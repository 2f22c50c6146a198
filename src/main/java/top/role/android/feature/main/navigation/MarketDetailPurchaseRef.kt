package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定购买提交入口。 */
internal fun marketDetailPurchaseRef(model: MarketDetailViewModel): () -> Unit = model::purchase
