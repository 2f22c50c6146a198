/*
 * Adapts a SlideDetailViewModel into a (String) -> Unit callback that passes a question id
 * straight to hideQuestion.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.slide.SlideDetailViewModel

private class SlideDetailHideQuestion(
    private val viewModel: SlideDetailViewModel,
) : (String) -> Unit {
    override fun invoke(questionId: String) {
        viewModel.hideQuestion(questionId)
    }
}
