/*
 * Adapts a SpaceListViewModel into a no-argument callback that calls retry on every invocation.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.discover.space.SpaceListViewModel

private class SpaceListRetry(
    private val viewModel: SpaceListViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
