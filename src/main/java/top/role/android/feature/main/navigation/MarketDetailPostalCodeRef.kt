package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 购买详情邮政编码更新入口。 */
internal fun marketDetailPostalCodeRef(model: MarketDetailViewModel): (String) -> Unit =
    model::updatePostalCode
