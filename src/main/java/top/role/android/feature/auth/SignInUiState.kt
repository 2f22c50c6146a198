/*
 * Immutable snapshot of the form's input, code-send progress, busy flags and an optional error;
 * the defaults give an empty, idle form.
 */
package top.role.android.feature.auth

public data class SignInUiState(
  public val phone: String = "",
  public val code: String = "",
  public val password: String = "",
  public val otpSent: Boolean = false,
  public val maskedPhone: String? = null,
  public val resendAfter: Int = 0,
  public val isSendingOtp: Boolean = false,
  public val isSigningIn: Boolean = false,
  public val errorMessage: String? = null,
)
