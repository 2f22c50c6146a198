/*
 * Wraps SignInViewModel.updatePassword as a bound String callback; the reference's name and JVM
 * signature describe that target.
 */
package top.role.android.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutUpdatePassword(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        SignInViewModel::class.java,
        "updatePassword",
        "updatePassword(Ljava/lang/String;)V",
        0
    ),
    Function1<String, Unit> {
    /**
     * Each invocation casts the stored receiver, so a wrong receiver type only fails when called.
     */
    override fun invoke(password: String) {
        (receiver as SignInViewModel).updatePassword(password)
    }
}
