/*
 * Returns the bounty detail's retry as a reference bound to this instance.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.bounty.detail.BountyDetailViewModel

internal fun BountyDetailRetryRef(viewModel: BountyDetailViewModel) = viewModel::retry
