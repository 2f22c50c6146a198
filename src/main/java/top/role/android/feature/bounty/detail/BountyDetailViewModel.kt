/*
 * Holds the screen state for one bounty as a StateFlow, fed by collecting repository.observeDetail
 * and changed by the take action. start launches that collection only when no job is active, stop
 * cancels it, retry restarts it, and onCleared stops it. take checks the current bounty, sets a
 * taking flag, calls repository.take in viewModelScope and merges the outcome into whatever state
 * is current when it returns.
 */
package top.role.android.feature.bounty.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BountyDetailViewModel(
    private val bountyId: String,
    private val repository: BountyDetailRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(BountyDetailUiState())
    val uiState: StateFlow<BountyDetailUiState> = _uiState.asStateFlow()
    /**
     * Tracks the collecting coroutine; when it is null or no longer active, start launches a new
     * one.
     */
    private var observeJob: Job? = null

    fun start() {
        // A repeated start while collecting does nothing, so two collectors never write to the
        // same state.
        if (observeJob?.isActive == true) return
        observeDetail()
    }

    fun stop() {
        observeJob?.cancel()
        observeJob = null
    }

    fun retry() {
        // Cancelling first keeps at most one collector running after a retry.
        stop()
        observeDetail()
    }

    fun take() {
        val state = _uiState.value
        val bounty = state.bounty ?: return
        // Proceeds only for an open, unexpired, untaken bounty not owned by the user and not
        // already being taken; a bounty with status "taken" returns here with no change.
        if (state.taking || bounty.ownedByMe || bounty.taken || bounty.expired || bounty.status != "open") return
        // Setting taking before the launch makes a second call fail the guard above while the
        // request is running.
        _uiState.value = state.copy(taking = true, errorMessage = null, takeMessage = null)
        viewModelScope.launch {
            runCatching { repository.take(bountyId) }
                .onSuccess { result ->
                    val latest = _uiState.value
                    // State is read again because the collector may have replaced it during the
                    // request; on success the local bounty is marked taken and its status falls
                    // back to "taken" when none is returned.
                    if (result.ok) {
                        _uiState.value = latest.copy(
                            taking = false,
                            takeMessage = result.message ?: "领取成功",
                            bounty = latest.bounty?.copy(
                                taken = true,
                                status = result.status ?: "taken",
                            ),
                        )
                    } else {
                        // Three known codes get fixed messages; any other code shows the result
                        // message, then the code, then a default text.
                        _uiState.value = latest.copy(
                            taking = false,
                            errorMessage = when (result.code) {
                                "OWNER_CANNOT_TAKE" -> "不能领取自己发布的任务"
                                "BOUNTY_EXPIRED" -> "任务已截止"
                                "BOUNTY_NOT_OPEN" -> "任务当前不可领取"
                                else -> result.message ?: result.code ?: "领取失败"
                            },
                        )
                    }
                }
                .onFailure { error ->
                    val latest = _uiState.value
                    // An exception from take also clears taking, so the action can be tried again.
                    _uiState.value = latest.copy(
                        taking = false,
                        errorMessage = error.message ?: "领取失败",
                    )
                }
        }
    }

    private fun observeDetail() {
        // Each new collection shows loading and clears any earlier error.
        _uiState.value = _uiState.value.copy(loading = true, errorMessage = null)
        observeJob = viewModelScope.launch {
            repository.observeDetail(bountyId).collect { result ->
                result.onSuccess { payload ->
                    if (payload.ok && payload.bounty != null) {
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            errorMessage = null,
                            bounty = payload.bounty,
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            errorMessage = payload.code ?: "任务不可用",
                        )
                    }
                }.onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        errorMessage = error.message ?: "加载任务失败",
                    )
                }
            }
        }
    }

    override fun onCleared() {
        stop()
        super.onCleared()
    }
}
