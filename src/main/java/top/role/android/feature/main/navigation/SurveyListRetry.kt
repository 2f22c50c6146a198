/*
 * Binds SurveyListViewModel.retry to one view model as a () -> Unit value.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.SurveyListViewModel

internal class SurveyListRetry(
    receiver: SurveyListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    SurveyListViewModel::class.java,
    "retry",
    "retry()V",
    0,
),
    () -> Unit {
    /**
     * Casts the bound receiver back and calls retry on it.
     */
    override fun invoke() {
        (receiver as SurveyListViewModel).retry()
    }
}
