/*
 * Holds the engage screen's UI state and drives it from the repository's home subscription. start
 * launches one collecting job unless one is already active, while showOffline and showSignedOut
 * cancel that job and set their flag. retry cancels and then starts again. Flag changes keep the
 * last loaded home so it stays visible, and only a successful result replaces it.
 */
package top.role.android.feature.engage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EngageViewModel(
  private val repository: EngageRepository,
) : ViewModel() {
  private var observeJob: Job? = null

  private val _uiState = MutableStateFlow(EngageUiState())
  val uiState: StateFlow<EngageUiState> = _uiState.asStateFlow()

  fun start() {
    val activeJob = observeJob
    // Makes repeated start calls harmless: while the current job is still collecting, no second
    // subscription is launched.
    if (activeJob != null && activeJob.isActive) return
    observeHome()
  }

  fun showOffline() {
    stopSubscription()
    _uiState.value = _uiState.value.copy(
      loading = false,
      offline = true,
      signedOut = false,
      home = _uiState.value.home,
      errorMessage = null,
    )
  }

  fun showSignedOut() {
    stopSubscription()
    _uiState.value = _uiState.value.copy(
      loading = false,
      offline = false,
      signedOut = true,
      home = _uiState.value.home,
      errorMessage = null,
    )
  }

  fun retry() {
    stopSubscription()
    start()
  }

  private fun observeHome() {
    _uiState.value = _uiState.value.copy(
      loading = true,
      offline = false,
      signedOut = false,
      home = _uiState.value.home,
      errorMessage = null,
    )
    // The job is stored so that stopSubscription can cancel it. Because it runs in viewModelScope,
    // it also ends when the ViewModel is cleared.
    observeJob = viewModelScope.launch {
      // Each emitted Result updates the state. On failure the previous home is kept, and the
      // error's message is shown, or the fixed fallback text when the message is null.
      repository.observeHome().collect { result ->
        result
          .onSuccess { home ->
            _uiState.value = _uiState.value.copy(
              loading = false,
              offline = false,
              signedOut = false,
              home = home,
              errorMessage = null,
            )
          }
          .onFailure { error ->
            _uiState.value = _uiState.value.copy(
              loading = false,
              offline = false,
              signedOut = false,
              home = _uiState.value.home,
              errorMessage = error.message ?: "加载参与内容失败",
            )
          }
      }
    }
  }

  private fun stopSubscription() {
    observeJob?.cancel()
    // Clearing the reference lets the guard in start launch a fresh subscription later.
    observeJob = null
  }

  override fun onCleared() {
    stopSubscription()
    super.onCleared()
  }
}
