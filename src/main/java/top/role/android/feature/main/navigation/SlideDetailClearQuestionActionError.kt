/*
 * Adapts a SlideDetailViewModel into a no-argument callback that calls clearQuestionActionError
 * each time it is invoked.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.slide.SlideDetailViewModel

private class SlideDetailClearQuestionActionError(
    private val viewModel: SlideDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearQuestionActionError()
    }
}
