/*
 * Exposes discover screen state as a StateFlow fed by at most one repository subscription at a
 * time. start launches a collector in viewModelScope whose results overwrite the state.
 * showOffline and showSignedOut cancel that collector and set their own flag, and retry restarts
 * it. observeJob is the shared guard: non-null means a collector is running, and stopSubscription
 * clears it so start can run again.
 */
package top.role.android.feature.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DiscoverViewModel(
    private val repository: DiscoverRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(DiscoverUiState())
    val uiState: StateFlow<DiscoverUiState> = _uiState.asStateFlow()
    private var observeJob: Job? = null

    fun start() {
        // A second start while a collector runs does nothing, so restarting must go through retry.
        if (observeJob != null) return
        // Flags are reset to show loading, but any earlier page stays in place.
        _uiState.update { it.copy(isLoading = true, isOffline = false, isSignedOut = false, errorMessage = null) }
        observeJob = viewModelScope.launch {
            repository.observeDiscover().collect { result ->
                result
                    .onSuccess { page ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                isOffline = false,
                                isSignedOut = false,
                                page = page,
                                errorMessage = null
                            )
                        }
                    }
                    .onFailure { throwable ->
                        throwable.printStackTrace()
                        _uiState.update {
                            // A failure keeps any earlier page and only adds the message, using
                            // the fixed text when the throwable has none.
                            it.copy(
                                isLoading = false,
                                isOffline = false,
                                isSignedOut = false,
                                errorMessage = throwable.message ?: "加载发现内容失败"
                            )
                        }
                    }
            }
        }
    }

    fun showOffline() {
        stopSubscription()
        _uiState.update {
            it.copy(
                isLoading = false,
                isOffline = true,
                isSignedOut = false,
                errorMessage = null
            )
        }
    }

    fun showSignedOut() {
        stopSubscription()
        _uiState.update {
            it.copy(
                isLoading = false,
                isOffline = false,
                isSignedOut = true,
                errorMessage = null
            )
        }
    }

    fun retry() {
        stopSubscription()
        start()
    }

    override fun onCleared() {
        stopSubscription()
        super.onCleared()
    }

    /**
     * Nulling the job after cancelling is what lets a later start get past its guard.
     */
    private fun stopSubscription() {
        observeJob?.cancel()
        observeJob = null
    }
}
