/*
 * Exposes one order's detail to the UI as a state flow, fed by a single repository collection job.
 * start begins collection, retry restarts it only after start, and stop or clearing cancels the
 * job and resets state to defaults.
 */
package top.role.android.feature.market.order.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MarketOrderDetailViewModel(
  private val orderId: String,
  private val repository: MarketOrderDetailRepository,
) : ViewModel() {
  private val _uiState = MutableStateFlow(MarketOrderDetailUiState())
  val uiState: StateFlow<MarketOrderDetailUiState> = _uiState.asStateFlow()
  private var observeJob: Job? = null
  private var started = false

  fun start() {
    // Returns while a collection job is still active, so repeated start calls never open a second
    // stream.
    if (observeJob?.isActive == true) return
    started = true
    observeOrder()
  }

  fun stop() {
    started = false
    observeJob?.cancel()
    observeJob = null
    _uiState.value = MarketOrderDetailUiState()
  }

  fun retry() {
    // Ignored before start or after stop, so a retry cannot revive observation the screen has
    // stopped.
    if (!started) return
    observeOrder()
  }

  private fun observeOrder() {
    // Cancels any previous collection first so only one job ever writes to the state.
    observeJob?.cancel()
    observeJob = null
    // copy keeps the current order shown while reloading and clears any earlier error.
    _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
    observeJob = viewModelScope.launch {
      repository.observeOrderDetail(orderId).collect { result ->
        result
          .onSuccess { response ->
            val order = response.order
            // A response fails when ok is false or order is null; only code ORDER_NOT_FOUND gets
            // its own message, and any other code gets the generic one.
            if (!response.ok || order == null) {
              // A fresh state drops any order shown before.
              _uiState.value = MarketOrderDetailUiState(
                isLoading = false,
                errorMessage = if (response.code == "ORDER_NOT_FOUND") "订单不存在或无权查看" else "订单详情加载失败",
              )
            } else {
              _uiState.value = MarketOrderDetailUiState(isLoading = false, order = order)
            }
          }
          .onFailure { error -> _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = error.message ?: "订单详情加载失败") }
      }
    }
  }

  override fun onCleared() {
    // Cancels the job and resets state through stop.
    stop()
    super.onCleared()
  }

  companion object {
    fun factory(orderId: String, repository: MarketOrderDetailRepository): ViewModelProvider.Factory {
      return object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
          if (!modelClass.isAssignableFrom(MarketOrderDetailViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
          }
          @Suppress("UNCHECKED_CAST")
          return MarketOrderDetailViewModel(orderId, repository) as T
        }
      }
    }
  }
}
