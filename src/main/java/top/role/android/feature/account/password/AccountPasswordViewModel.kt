/*
 * Drives a screen that sets or changes an account password. It watches the account home stream to
 * learn whether a password already exists, holds three password fields, checks them locally, then
 * calls either setup or change on the password repository. All screen state lives in one
 * AccountPasswordUiState inside a StateFlow and changes only through copy updates. While loading
 * is true, submission is blocked; while submitting is true, field edits are ignored. Success and
 * shouldLogout are one-shot flags that the UI clears through the consume methods.
 */
package top.role.android.feature.account.password

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.feature.account.AccountRepository

internal class AccountPasswordViewModel(
    private val accountRepository: AccountRepository,
    private val passwordRepository: AccountPasswordRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AccountPasswordUiState())
    val uiState: StateFlow<AccountPasswordUiState> = _uiState.asStateFlow()
    /**
     * Handle to the account collection, kept so that a new observation can cancel the old one.
     */
    private var accountJob: Job? = null

    init {
        // Starts reading the account right away, so loading turns false once the first result
        // arrives.
        observeAccount()
    }

    /**
     * Each field setter drops edits while a request is in flight and clears any shown error, so
     * typing dismisses a stale message.
     */
    fun updateCurrentPassword(value: String) {
        if (!_uiState.value.submitting) {
            _uiState.update { it.copy(currentPassword = value, errorMessage = null) }
        }
    }

    fun updateNextPassword(value: String) {
        if (!_uiState.value.submitting) {
            _uiState.update { it.copy(nextPassword = value, errorMessage = null) }
        }
    }

    fun updateConfirmPassword(value: String) {
        if (!_uiState.value.submitting) {
            _uiState.update { it.copy(confirmPassword = value, errorMessage = null) }
        }
    }

    fun submit() {
        val current = _uiState.value
        // Returns early while loading, because hasPassword is not yet known and the wrong
        // repository call could be chosen. It also returns early while a request is running,
        // because beginSubmit has already set submitting.
        if (current.loading || current.submitting) {
            return
        }
        val nextPassword = current.nextPassword
        val confirmPassword = current.confirmPassword
        // Checks run in order, and the first failure only sets a message. The current password is
        // required only when one exists. For example, if hasPassword is false and both new fields
        // are "abc", the call goes to setupPassword with "abc".
        when {
            nextPassword.isBlank() -> setError("请输入新密码。")
            confirmPassword.isBlank() -> setError("请再次输入新密码。")
            nextPassword != confirmPassword -> setError("两次输入的新密码不一致。")
            current.hasPassword && current.currentPassword.isBlank() -> setError("请输入当前密码。")
            current.hasPassword -> changePassword(
                currentPassword = current.currentPassword,
                nextPassword = nextPassword,
            )

            else -> setupPassword(nextPassword)
        }
    }

    /**
     * Resets the success flag after the UI has acted on it, so the same event is not handled
     * twice.
     */
    fun consumeSuccess() {
        _uiState.update { it.copy(success = false) }
    }

    fun consumeShouldLogout() {
        _uiState.update { it.copy(shouldLogout = false) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    private fun observeAccount() {
        // Cancels any earlier collection so that only one is active.
        accountJob?.cancel()
        accountJob = viewModelScope.launch {
            // A failed result, a null result or a result whose ok is false sets loading to false
            // with an error. In that case hasPassword keeps its previous value.
            accountRepository.observeAccountHome().collectLatest { result ->
                val home = result.getOrNull()
                if (home == null || !home.ok) {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = "暂时无法读取账户安全状态。",
                        )
                    }
                    return@collectLatest
                }
                _uiState.update {
                    it.copy(
                        loading = false,
                        hasPassword = home.accountProfile.hasPassword,
                        errorMessage = null,
                    )
                }
            }
        }
    }

    private fun setupPassword(password: String) {
        viewModelScope.launch {
            // Sets submitting before the repository call, which locks the fields and makes later
            // submit calls return early.
            beginSubmit()
            passwordRepository.setupPassword(password)
                .onSuccess { result ->
                    if (result.ok) {
                        completeSuccess(result.shouldLogout)
                    } else {
                        // A reply whose ok is false is turned into a message from its code. A
                        // thrown failure uses the exception message, or a fixed text if that
                        // message is blank.
                        completeFailure(passwordErrorMessage(result.code, result.message))
                    }
                }
                .onFailure { error ->
                    completeFailure(error.message.orEmpty().ifBlank { "暂时无法设置密码。" })
                }
        }
    }

    private fun changePassword(
        currentPassword: String,
        nextPassword: String,
    ) {
        viewModelScope.launch {
            beginSubmit()
            passwordRepository.changePassword(
                currentPassword = currentPassword,
                nextPassword = nextPassword,
            )
                .onSuccess { result ->
                    if (result.ok) {
                        completeSuccess(result.shouldLogout)
                    } else {
                        completeFailure(passwordErrorMessage(result.code, result.message))
                    }
                }
                .onFailure { error ->
                    completeFailure(error.message.orEmpty().ifBlank { "暂时无法修改密码。" })
                }
        }
    }

    private fun beginSubmit() {
        // Also clears the leftover success and logout flags from an earlier attempt.
        _uiState.update { it.copy(submitting = true, errorMessage = null, success = false, shouldLogout = false) }
    }

    private fun completeSuccess(shouldLogout: Boolean) {
        _uiState.update {
            // Setting hasPassword to true means the next submit goes through changePassword. All
            // typed passwords are wiped.
            it.copy(
                submitting = false,
                hasPassword = true,
                currentPassword = "",
                nextPassword = "",
                confirmPassword = "",
                errorMessage = null,
                success = true,
                shouldLogout = shouldLogout,
            )
        }
    }

    private fun completeFailure(message: String) {
        _uiState.update {
            // Keeps the typed fields so the user can correct them and retry.
            it.copy(
                submitting = false,
                errorMessage = message,
                success = false,
                shouldLogout = false,
            )
        }
    }

    private fun setError(message: String) {
        // Changes only the message. Callers reach this point only when not submitting, so no other
        // flag needs resetting.
        _uiState.update { it.copy(errorMessage = message) }
    }

    private fun passwordErrorMessage(
        code: String?,
        fallback: String?,
    ): String {
        // Known codes map to fixed messages. Any other code, including null, uses the server
        // message if it is not blank, and otherwise a generic text.
        return when (code) {
            "PASSWORD_ALREADY_SET" -> "当前账户已经设置密码。"
            "PASSWORD_TOO_SHORT" -> "新密码长度不足，请使用更长的密码。"
            "PASSWORD_HAS_EDGE_SPACE" -> "密码开头和结尾不能包含空格。"
            "CURRENT_PASSWORD_REQUIRED" -> "请输入当前密码。"
            "CURRENT_PASSWORD_INCORRECT" -> "当前密码不正确。"
            "NEXT_PASSWORD_TOO_SHORT" -> "新密码长度不足，请使用更长的密码。"
            "PASSWORD_NOT_SET" -> "当前账户尚未设置密码。"
            "PHONE_REQUIRED" -> "当前账户尚未绑定手机号。"
            "PHONE_ALREADY_BOUND" -> "该手机号已绑定其他密码账户。"
            "HASH_FAILED" -> "暂时无法生成新密码，请稍后再试。"
            "INTERNAL_ERROR" -> "暂时无法处理密码设置，请稍后再试。"
            else -> fallback?.takeIf(String::isNotBlank) ?: "暂时无法处理密码操作。"
        }
    }

    companion object {
        fun factory(
            accountRepository: AccountRepository,
            passwordRepository: AccountPasswordRepository,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Builds this ViewModel when the requested class is it or one of its
                    // supertypes, and throws for any other class.
                    if (modelClass.isAssignableFrom(AccountPasswordViewModel::class.java)) {
                        return AccountPasswordViewModel(accountRepository, passwordRepository) as T
                    }
                    throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
                }
            }
        }
    }
}
