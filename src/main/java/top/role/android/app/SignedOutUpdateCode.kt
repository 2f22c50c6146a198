/*
 * Bound one-argument callback that hands each entered code string to the receiver's
 * SignInViewModel.updateCode.
 */
package top.role.android.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutUpdateCode(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        SignInViewModel::class.java,
        "updateCode",
        "updateCode(Ljava/lang/String;)V",
        0
    ),
    Function1<String, Unit> {
    /**
     * The receiver is cast anew on every call, not checked at construction.
     */
    override fun invoke(code: String) {
        (receiver as SignInViewModel).updateCode(code)
    }
}
