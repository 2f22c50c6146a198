/*
 * Drives the reward panel for one published item. observePanel starts a single collector that
 * streams panel results from the repository into one immutable UI state. selectPreset and
 * sendReward then act on that state, and clearPanel and onCleared stop the collector. Every write
 * goes through _uiState.update, so each change is a copy of the previous state. Call observePanel
 * first, because selecting and sending return early while panel is null.
 */
package top.role.android.feature.reading.reward

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentRewardViewModel(
    private val target: ContentInteractionTarget,
    private val repository: ContentRewardRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ContentRewardUiState())
    val uiState: StateFlow<ContentRewardUiState> = _uiState.asStateFlow()

    /**
     * Together with panelJob, this lets observePanel skip a repeat request for the same id while
     * its collector is still running.
     */
    private var currentPublishId: String? = null
    private var panelJob: Job? = null

    fun observePanel(publishId: String) {
        if (publishId.isBlank()) return
        // A finished or cancelled job for the same id does not count, so calling again after the
        // stream ended restarts collection.
        if (currentPublishId == publishId && panelJob?.isActive == true) return

        currentPublishId = publishId
        panelJob?.cancel()
        // Resetting before launch keeps the previous item's panel and selection from showing while
        // the new one loads.
        _uiState.update {
            it.copy(
                panel = null,
                isLoading = true,
                selectedPresetKey = null,
                actionResult = null,
                errorMessage = null,
            )
        }
        panelJob =
            viewModelScope.launch {
                try {
                    repository.observeRewardPanel(target, publishId).collect { result ->
                        result.onSuccess { panelResult ->
                            val panel = panelResult.panel
                            _uiState.update { state ->
                                if (panelResult.ok && panel != null) {
                                    state.copy(
                                        panel = panel,
                                        isLoading = false,
                                        selectedPresetKey = state.selectedPresetKey?.takeIf { key ->
                                            panel.presets.any { it.key == key }
                                        },
                                        errorMessage = null,
                                    )
                                } else {
                                    state.copy(
                                        panel = null,
                                        isLoading = false,
                                        selectedPresetKey = null,
                                        errorMessage =
                                            panelResult.reason
                                                ?: panelResult.code
                                                ?: "打赏信息暂不可用。",
                                    )
                                }
                            }
                        }
                        // A failed emission keeps the last panel and selection, and only stops
                        // loading and sets an error message.
                        result.onFailure { error ->
                            error.printStackTrace()
                            _uiState.update {
                                it.copy(isLoading = false, errorMessage = "打赏信息加载失败。")
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation must propagate so the job actually stops.
                    throw e
                } catch (error: Exception) {
                    // A non-cancellation error thrown by the flow ends collection and leaves
                    // panelJob inactive, so a later observePanel for the same id starts a fresh
                    // collector.
                    error.printStackTrace()
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = "打赏信息加载失败。")
                    }
                }
            }
    }

    fun selectPreset(presetKey: String) {
        val state = _uiState.value
        // The key must belong to the current panel's presets, so a key from an earlier panel
        // cannot be selected.
        if (!state.canReward) return
        val panel = state.panel ?: return
        if (panel.presets.none { it.key == presetKey }) return
        _uiState.update { it.copy(selectedPresetKey = presetKey, actionResult = null, errorMessage = null) }
    }

    fun sendReward() {
        val state = _uiState.value
        val panel = state.panel ?: return
        val selectedPreset = state.selectedPreset ?: return
        if (!state.canReward) return
        // A credit shortage is reported locally, without calling the repository.
        if (!state.hasSufficientCredits) {
            _uiState.update {
                it.copy(
                    actionResult = ContentRewardActionResult.INSUFFICIENT_CREDITS,
                    errorMessage = "可用积分不足。",
                )
            }
            return
        }

        // The id comes from the displayed panel rather than currentPublishId, so the reward goes
        // to the item actually shown.
        val publishId = panel.publishId
        _uiState.update {
            it.copy(
                isSending = true,
                actionResult = null,
                errorMessage = null,
            )
        }

        // This job is not stored in panelJob, so clearPanel does not cancel a send that is in
        // flight.
        viewModelScope.launch {
            try {
                val result = repository.sendReward(target, publishId, selectedPreset.key)
                if (result.ok) {
                    _uiState.update {
                        it.copy(
                            isSending = false,
                            actionResult = ContentRewardActionResult.SUCCESS,
                        )
                    }
                } else {
                    handleRewardFailure(result.code, result.reason)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Exception) {
                error.printStackTrace()
                _uiState.update {
                    it.copy(
                        isSending = false,
                        actionResult = ContentRewardActionResult.FAILED,
                        errorMessage = "打赏失败，请稍后重试。",
                    )
                }
            }
        }
    }

    fun clearPanel() {
        currentPublishId = null
        panelJob?.cancel()
        panelJob = null
        _uiState.value = ContentRewardUiState()
    }

    private fun handleRewardFailure(
        code: String?,
        reason: String?,
    ) {
        // Maps the server code to a result. For example, "REWARD_DISABLED" gives UNAVAILABLE,
        // while an unknown or null code gives FAILED.
        val result =
            when (code) {
                "INSUFFICIENT_CREDITS" -> ContentRewardActionResult.INSUFFICIENT_CREDITS
                in
                setOf(
                    "PUBLISH_NOT_FOUND",
                    "PUBLISH_NOT_AVAILABLE",
                    "PUBLISH_TARGET_MISMATCH",
                    "TARGET_NOT_FOUND",
                    "TARGET_NOT_AVAILABLE",
                    "REWARD_DISABLED",
                    "CANNOT_REWARD_OWN_CONTENT",
                ) -> ContentRewardActionResult.UNAVAILABLE
                else -> ContentRewardActionResult.FAILED
            }
        val message =
            when (result) {
                ContentRewardActionResult.INSUFFICIENT_CREDITS -> "可用积分不足。"
                ContentRewardActionResult.UNAVAILABLE -> reason ?: "该内容暂时无法接受打赏。"
                // When no reason is given, the raw code is shown for a FAILED result.
                ContentRewardActionResult.FAILED -> reason ?: code ?: "打赏失败，请稍后重试。"
                // The mapping above never yields SUCCESS, but the when must still cover every
                // case.
                ContentRewardActionResult.SUCCESS -> null
            }
        _uiState.update {
            it.copy(
                isSending = false,
                actionResult = result,
                errorMessage = message,
            )
        }
    }

    /**
     * The panel and selection stay intact, so the user can retry with the same preset after
     * dismissing a message.
     */
    fun clearActionResult() {
        _uiState.update {
            it.copy(actionResult = null, errorMessage = null)
        }
    }

    /**
     * Cancels the collector explicitly. viewModelScope is also cancelled when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        panelJob?.cancel()
        super.onCleared()
    }
}
