/*
 * Binds SurveyListViewModel.loadMore to one instance as a no-argument callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.SurveyListViewModel

internal class SurveyListLoadMore(
    receiver: SurveyListViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    SurveyListViewModel::class.java,
    "loadMore",
    "loadMore()V",
    0,
),
    () -> Unit {
    /**
     * Runs loadMore once on the bound view model per call.
     */
    override fun invoke() {
        (receiver as SurveyListViewModel).loadMore()
    }
}
