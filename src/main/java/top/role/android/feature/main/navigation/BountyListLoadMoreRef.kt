/*
 * Returns the bounty list's loadMore as a reference bound to this instance.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.bounty.BountyListViewModel

internal fun BountyListLoadMoreRef(viewModel: BountyListViewModel) = viewModel::loadMore
