/*
 * Adapts a SlideDetailViewModel into an (Int) -> Unit callback that passes the page number to
 * goToPage, unchecked.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.slide.SlideDetailViewModel

private class SlideDetailGoToPage(
    private val viewModel: SlideDetailViewModel,
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        viewModel.goToPage(page)
    }
}
