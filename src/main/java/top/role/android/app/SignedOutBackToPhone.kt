/*
 * Bound no-argument function that calls SignInViewModel.backToPhone on its receiver whenever
 * invoked.
 */
package top.role.android.app

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutBackToPhone(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        SignInViewModel::class.java,
        "backToPhone",
        "backToPhone()V",
        0
    ),
    Function0<Unit> {
    /**
     * Each call casts the receiver before delegating.
     */
    override fun invoke() {
        (receiver as SignInViewModel).backToPhone()
    }
}
