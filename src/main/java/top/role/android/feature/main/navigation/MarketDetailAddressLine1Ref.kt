package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 购买详情地址第一行更新入口。 */
internal fun marketDetailAddressLine1Ref(model: MarketDetailViewModel): (String) -> Unit =
    model::updateAddressLine1
