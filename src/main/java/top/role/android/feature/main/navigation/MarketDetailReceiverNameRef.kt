package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 购买详情收件人姓名更新入口。 */
internal fun marketDetailReceiverNameRef(model: MarketDetailViewModel): (String) -> Unit =
    model::updateReceiverName
