/*
 * No-argument callback that runs SignInViewModel.signInWithPassword on the bound receiver each
 * time it fires.
 */
package top.role.android.app

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutSignInWithPassword(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        SignInViewModel::class.java,
        "signInWithPassword",
        "signInWithPassword()V",
        0
    ),
    Function0<Unit> {
    /**
     * Casting on each call means a non-SignInViewModel receiver fails only when invoked.
     */
    override fun invoke() {
        (receiver as SignInViewModel).signInWithPassword()
    }
}
