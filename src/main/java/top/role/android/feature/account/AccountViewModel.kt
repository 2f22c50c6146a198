/*
 * Exposes account-home state to the UI as a StateFlow, fed by a repository subscription that runs
 * only while the view model is marked active. setActive starts or tears down the subscription, and
 * retry restarts it but does nothing while inactive. Each new subscription cancels the previous
 * job first, so only one collector writes the state at a time. A success replaces the whole state,
 * while a failure keeps the last loaded account and adds an error message.
 */
package top.role.android.feature.account

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val repository: AccountRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(AccountUiState(loading = true))
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    private var active = false
    private var accountJob: Job? = null

    fun setActive(value: Boolean) {
        // Repeated calls with the same value are ignored, so activating twice does not restart the
        // subscription.
        if (active == value) {
            return
        }
        active = value
        if (!value) {
            accountJob?.cancel()
            accountJob = null
            // Deactivating discards any loaded account. The next activation therefore starts in
            // the loading state instead of showing stale data.
            _uiState.value = AccountUiState(loading = true)
            return
        }
        observeAccountHome()
    }

    fun retry() {
        if (!active) {
            return
        }
        observeAccountHome()
    }

    private fun observeAccountHome() {
        accountJob?.cancel()
        accountJob = viewModelScope.launch {
            // Loading is shown only when no account is held. For example, a retry after a failure
            // with an account on screen leaves loading false and only clears the error.
            _uiState.update { state ->
                state.copy(
                    loading = state.account == null,
                    errorMessage = null
                )
            }

            repository.observeAccountHome().collect { result ->
                result
                    .onSuccess { home ->
                        _uiState.value = AccountUiState(
                            loading = false,
                            account = home,
                            errorMessage = null
                        )
                    }
                    .onFailure { error ->
                        Log.e("AccountHome", "Account subscription failed", error)
                        // Failures arrive as results rather than exceptions, so collection keeps
                        // going. The previously loaded account stays visible alongside the fixed
                        // error message.
                        _uiState.update { state ->
                            state.copy(
                                loading = false,
                                errorMessage = "暂时无法加载账户信息，请稍后再试。"
                            )
                        }
                    }
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds an AccountViewModel, so it must only be
         * used to request that type.
         */
        fun factory(repository: AccountRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return AccountViewModel(
                        repository = repository
                    ) as T
                }
            }
        }
    }
}
