/*
 * Binds SurveyDetailViewModel.updateAnswer to one instance as a (String, Any?) -> Unit callback.
 */
package top.role.android.feature.main.navigation

import kotlin.jvm.internal.FunctionReferenceImpl

import top.role.android.feature.survey.detail.SurveyDetailViewModel

/**
 * Arity 2 matches the (String, Any?) -> Unit type, and the descriptor lists String and Object
 * parameters.
 */
internal class SurveyDetailUpdateAnswer(
    receiver: SurveyDetailViewModel,
) : FunctionReferenceImpl(
    2,
    receiver,
    SurveyDetailViewModel::class.java,
    "updateAnswer",
    "updateAnswer(Ljava/lang/String;Ljava/lang/Object;)V",
    0,
),
    (String, Any?) -> Unit {
    override fun invoke(
        p0: String,
        p1: Any?,
    ) {
        (receiver as SurveyDetailViewModel).updateAnswer(p0, p1)
    }
}
