/*
 * Adapts a SlideDetailViewModel into a no-argument callback that calls retry on every invocation.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.slide.SlideDetailViewModel

private class SlideDetailRetry(
    private val viewModel: SlideDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
