/*
 * A String-to-Unit callback bound to one receiver, forwarding each phone value to
 * SignInViewModel.updatePhone.
 */
package top.role.android.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import top.role.android.feature.auth.SignInViewModel

internal class SignedOutUpdatePhone(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        SignInViewModel::class.java,
        "updatePhone",
        "updatePhone(Ljava/lang/String;)V",
        0
    ),
    Function1<String, Unit> {
    /**
     * The receiver is cast on every call, so a receiver that is not a SignInViewModel fails here.
     */
    override fun invoke(phone: String) {
        (receiver as SignInViewModel).updatePhone(phone)
    }
}
