/*
 * Holds the sign-in screen's state in one StateFlow and drives two sign-in routes through the
 * repository: phone plus one-time code, and phone plus password. The input setters clean up the
 * entered text and clear any shown error. Each action first checks the current snapshot, then
 * launches a coroutine that sets a busy flag, calls the repository, records a result or a user
 * message, and clears the flag. A successful login only saves the session through storage; the
 * state gains no signed-in field.
 */
package top.role.android.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.core.auth.AppSession
import top.role.android.core.auth.AuthRepository
import top.role.android.core.storage.SessionStorage

class SignInViewModel(
    private val authRepository: AuthRepository,
    private val sessionStorage: SessionStorage,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SignInUiState())
    val uiState: StateFlow<SignInUiState> = _uiState.asStateFlow()

    fun updatePhone(value: String) {
        // Keeps digits only, capped at 11, so "138-0013-8000" becomes "13800138000"; the phone
        // checks rely on this digit-only form.
        val digits = value.filter { it.isDigit() }.take(11)
        _uiState.update { it.copy(phone = digits, errorMessage = null) }
    }

    fun updatePassword(value: String) {
        _uiState.update { it.copy(password = value, errorMessage = null) }
    }

    fun updateCode(value: String) {
        // Capped at 8 digits, so the 4..8 check in verifyAndSignIn can only fail for codes shorter
        // than 4.
        val digits = value.filter { it.isDigit() }.take(8)
        _uiState.update { it.copy(code = digits, errorMessage = null) }
    }

    fun sendOtp() {
        val phone = _uiState.value.phone
        when {
            // An invalid phone shows an error and returns before the busy check, while a send
            // already in flight is ignored without any message.
            !phone.isValidMainlandPhone() -> {
                _uiState.update { it.copy(errorMessage = "请输入有效的中国大陆手机号") }
                return
            }
            _uiState.value.isSendingOtp -> return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingOtp = true, errorMessage = null) }
            authRepository.sendOtp(phone)
                .onSuccess { ticket ->
                    _uiState.update {
                        it.copy(
                            otpSent = true,
                            maskedPhone = ticket.maskedPhone,
                            resendAfter = ticket.resendAfter,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
                }
            // Runs after either branch, so the busy flag is cleared on success and on failure
            // alike.
            _uiState.update { it.copy(isSendingOtp = false) }
        }
    }

    fun verifyAndSignIn() {
        // This snapshot supplies the phone and code sent to the repository, even if the fields
        // change after the launch.
        val state = _uiState.value
        when {
            !state.phone.isValidMainlandPhone() ->
                _uiState.update { it.copy(errorMessage = "请输入有效的中国大陆手机号") }
            state.code.length !in 4..8 ->
                _uiState.update { it.copy(errorMessage = "请输入有效验证码") }
            state.isSigningIn -> Unit
            else -> viewModelScope.launch {
                _uiState.update { it.copy(isSigningIn = true, errorMessage = null) }
                // Verify and exchange are chained: only a successful verify passes its ticket to
                // exchangeOtp, and a failure at either step becomes one message through
                // toUserMessage.
                authRepository.verifyOtp(state.phone, state.code)
                    .onSuccess { verified ->
                        authRepository.exchangeOtp(verified.ticket)
                            .onSuccess { login ->
                                sessionStorage.saveSession(
                                    AppSession(login.accessToken, login.expiresAt, login.user.id, login.user.phone)
                                )
                            }
                            .onFailure { error ->
                                _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
                            }
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
                    }
                _uiState.update { it.copy(isSigningIn = false) }
            }
        }
    }

    fun backToPhone() {
        // Returns to the phone step and drops the entered code, while phone and password are kept.
        _uiState.update { it.copy(otpSent = false, code = "", errorMessage = null) }
    }

    fun signInWithPassword() {
        val state = _uiState.value
        when {
            !state.phone.isValidMainlandPhone() ->
                _uiState.update { it.copy(errorMessage = "请输入有效的中国大陆手机号") }
            state.password.isBlank() ->
                _uiState.update { it.copy(errorMessage = "请输入密码") }
            state.isSigningIn -> Unit
            else -> viewModelScope.launch {
                _uiState.update { it.copy(isSigningIn = true, errorMessage = null) }
                authRepository.signInWithPassword(state.phone, state.password)
                    .onSuccess { login ->
                        sessionStorage.saveSession(
                            AppSession(login.accessToken, login.expiresAt, login.user.id, login.user.phone)
                        )
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(errorMessage = error.toUserMessage()) }
                    }
                _uiState.update { it.copy(isSigningIn = false) }
            }
        }
    }

    /**
     * Checks only the length and the leading digit: "13800138000" passes and "23800138000" fails.
     */
    private fun String.isValidMainlandPhone(): Boolean =
        length == 11 && startsWith("1")
}
