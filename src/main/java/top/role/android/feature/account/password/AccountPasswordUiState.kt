/*
 * Bundles three entered password strings with loading, submitting, error, success and logout flags
 * into one immutable value.
 */
package top.role.android.feature.account.password

/**
 * Defaults start in loading, with empty fields and no error.
 */
data class AccountPasswordUiState(
    val loading: Boolean = true,
    val hasPassword: Boolean = false,
    val currentPassword: String = "",
    val nextPassword: String = "",
    val confirmPassword: String = "",
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val success: Boolean = false,
    val shouldLogout: Boolean = false,
)
