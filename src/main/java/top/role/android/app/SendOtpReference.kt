/*
 * Adapts a SignInViewModel to a no-argument function that calls sendOtp.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class SendOtpReference(private val receiver: SignInViewModel) : () -> Unit {
    override fun invoke() {
        receiver.sendOtp()
    }
}
