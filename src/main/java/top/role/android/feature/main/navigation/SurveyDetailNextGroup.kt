/*
 * Binds SurveyDetailViewModel.nextGroup to one instance as a no-argument callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal class SurveyDetailNextGroup(
    receiver: SurveyDetailViewModel,
) : FunctionReferenceImpl(
    0,
    receiver,
    SurveyDetailViewModel::class.java,
    "nextGroup",
    "nextGroup()V",
    0,
),
    () -> Unit {
    /**
     * Each call runs nextGroup once on the bound view model.
     */
    override fun invoke() {
        (receiver as SurveyDetailViewModel).nextGroup()
    }
}
