/*
 * Adapts a SignInViewModel to a no-argument function that calls backToPhone.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class BackToPhoneReference(private val receiver: SignInViewModel) : () -> Unit {
    override fun invoke() {
        receiver.backToPhone()
    }
}
