/*
 * Adapts a SignInViewModel to a one-string function that passes its argument to updatePassword.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class UpdatePasswordReference(private val receiver: SignInViewModel) : (String) -> Unit {
    override fun invoke(password: String) {
        receiver.updatePassword(password)
    }
}
