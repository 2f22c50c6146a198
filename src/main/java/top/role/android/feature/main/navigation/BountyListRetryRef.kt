/*
 * Returns the bounty list's retry as a reference bound to this instance.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.bounty.BountyListViewModel

internal fun BountyListRetryRef(viewModel: BountyListViewModel) =
    viewModel::retry
