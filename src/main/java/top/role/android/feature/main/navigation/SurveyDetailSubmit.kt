/*
 * Binds SurveyDetailViewModel.submit to one view model as a () -> Unit callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal class SurveyDetailSubmit(
    receiver: SurveyDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    SurveyDetailViewModel::class.java,
    "submit",
    "submit()V",
    0,
),
    () -> Unit {
    /**
     * Each invocation calls submit once on the bound instance.
     */
    override fun invoke() {
        (receiver as SurveyDetailViewModel).submit()
    }
}
