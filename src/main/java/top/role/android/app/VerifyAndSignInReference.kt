/*
 * Adapts a SignInViewModel to a no-argument function that calls verifyAndSignIn.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class VerifyAndSignInReference(private val receiver: SignInViewModel) : () -> Unit {
    override fun invoke() {
        receiver.verifyAndSignIn()
    }
}
