/*
 * Choice between signing in with a code or a password.
 */
package top.role.android.feature.auth

internal enum class SignInMode {
  Code,
  Password,
}
