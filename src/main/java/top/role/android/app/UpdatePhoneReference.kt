/*
 * Adapts a SignInViewModel to a one-string function that passes its argument to updatePhone.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class UpdatePhoneReference(private val receiver: SignInViewModel) : (String) -> Unit {
    override fun invoke(phone: String) {
        receiver.updatePhone(phone)
    }
}
