package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定购买备注更新入口。 */
internal fun marketDetailBuyerNoteRef(model: MarketDetailViewModel): (String) -> Unit =
    model::updateBuyerNote
