/*
 * Private choice between signing in with a code or a password.
 */
package top.role.android.feature.auth

private enum class SignInMode {
  Code,
  Password,
}
