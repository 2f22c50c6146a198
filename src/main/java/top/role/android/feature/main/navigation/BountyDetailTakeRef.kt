/*
 * Returns the bounty detail's take as a reference bound to this instance.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal fun BountyDetailTakeRef(viewModel: BountyDetailViewModel) = viewModel::take
