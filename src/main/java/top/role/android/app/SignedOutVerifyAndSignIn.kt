/*
 * Binds SignInViewModel.verifyAndSignIn to a no-argument function so it can be passed wherever a
 * () -> Unit is expected.
 */
package top.role.android.app

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutVerifyAndSignIn(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        SignInViewModel::class.java,
        "verifyAndSignIn",
        "verifyAndSignIn()V",
        0
    ),
    Function0<Unit> {
    /**
     * The receiver is cast on every call.
     */
    override fun invoke() {
        (receiver as SignInViewModel).verifyAndSignIn()
    }
}
