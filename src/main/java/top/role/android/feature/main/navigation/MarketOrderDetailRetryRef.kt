/*
 * Exposes the view model's retry as a function reference bound to this instance.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.market.order.detail.MarketOrderDetailViewModel

internal fun MarketOrderDetailRetryRef(viewModel: MarketOrderDetailViewModel) = viewModel::retry
