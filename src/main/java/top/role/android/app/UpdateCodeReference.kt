/*
 * Adapts a SignInViewModel to a one-string function that passes its argument to updateCode.
 */
package top.role.android.app

import top.role.android.feature.auth.SignInViewModel

private class UpdateCodeReference(private val receiver: SignInViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.updateCode(code)
    }
}
