/*
 * Holds the banner screen state and keeps one repository subscription running in viewModelScope.
 * Each success or failure it receives is folded into the StateFlow the UI reads. start opens the
 * subscription, retry cancels and reopens it, and onCleared cancels it.
 */
package top.role.android.feature.banner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BannerViewModel(
    private val repository: BannerRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        BannerUiState(),
    )
    val uiState: StateFlow<BannerUiState> = _uiState.asStateFlow()

    private var observeJob: Job? = null

    fun start() {
        // Returns early while a collection is still active, so repeated start calls never open
        // duplicate subscriptions.
        if (observeJob != null && observeJob?.isActive == true) {
            return
        }
        // The copy keeps items from the last success visible while loading again.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        observeJob = viewModelScope.launch {
            repository.observeBanner().collect { result ->
                result.onSuccess { banners ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            items = banners,
                            errorMessage = null,
                        )
                    }
                }
                // A failure keeps the previously loaded items and only sets the error, using a
                // fixed message when the exception has none.
                result.onFailure { error ->
                    error.printStackTrace()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = error.message ?: "加载 Banner 失败",
                        )
                    }
                }
            }
        }
    }

    fun retry() {
        // Clearing the job first ensures start's active-job check does not skip the restart.
        stopSubscription()
        start()
    }

    private fun stopSubscription() {
        observeJob?.cancel()
        observeJob = null
    }

    override fun onCleared() {
        stopSubscription()
        super.onCleared()
    }
}
