package top.role.android.feature.main.navigation

import top.role.android.core.model.region.MarketRegionSelection
import top.role.android.feature.market.detail.MarketDetailViewModel

/** 固定地区选择更新入口。 */
internal fun marketDetailRegionRef(model: MarketDetailViewModel): (MarketRegionSelection) -> Unit =
    model::selectRegion
