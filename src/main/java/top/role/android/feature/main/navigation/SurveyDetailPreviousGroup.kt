/*
 * Binds SurveyDetailViewModel.previousGroup to one instance as a () -> Unit, the counterpart of
 * the nextGroup binding.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal class SurveyDetailPreviousGroup(
    receiver: SurveyDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    SurveyDetailViewModel::class.java,
    "previousGroup",
    "previousGroup()V",
    0,
),
    () -> Unit {
    /**
     * Runs previousGroup once on the bound view model.
     */
    override fun invoke() {
        (receiver as SurveyDetailViewModel).previousGroup()
    }
}
