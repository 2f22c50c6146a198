/*
 * Adapts a SpaceListViewModel into a no-argument callback that calls loadMore each time it is
 * invoked.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.discover.space.SpaceListViewModel

private class SpaceListLoadMore(
    private val viewModel: SpaceListViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMore()
    }
}
