/*
 * Adapts a SignInViewModel to a no-argument function that calls signInWithPassword.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class SignInWithPasswordReference(private val receiver: SignInViewModel) : () -> Unit {
    override fun invoke() {
        receiver.signInWithPassword()
    }
}
