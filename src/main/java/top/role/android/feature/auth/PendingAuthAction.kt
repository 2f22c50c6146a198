/*
 * Two values telling a code-send action apart from password sign-in.
 */
package top.role.android.feature.auth

internal enum class PendingAuthAction {
  SendOtp,
  PasswordSignIn,
}
