/*
 * Zero-argument callback bound to a receiver, calling SignInViewModel.sendOtp each time it is
 * invoked.
 */
package top.role.android.app

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutSendOtp(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        SignInViewModel::class.java,
        "sendOtp",
        "sendOtp()V",
        0
    ),
    Function0<Unit> {
    /**
     * Arity 0 and the "()V" signature match this parameterless, Unit-returning call.
     */
    override fun invoke() {
        (receiver as SignInViewModel).sendOtp()
    }
}
