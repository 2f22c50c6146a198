package top.role.android.feature.main.navigation

import top.role.android.feature.market.detail.MarketDetailViewModel

/** 购买详情收件人电话更新入口。 */
internal fun marketDetailReceiverPhoneRef(model: MarketDetailViewModel): (String) -> Unit =
    model::updateReceiverPhone
