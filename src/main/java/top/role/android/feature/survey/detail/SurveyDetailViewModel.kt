/*
 * Turns one survey's repository stream and submit call into a single observable screen state.
 * start, stop and retry manage the one coroutine that collects the detail stream. updateAnswer,
 * nextGroup and previousGroup change the state right away. submit sends the collected answers
 * once. Every change copies the current state and sets it again, so collectors of uiState always
 * see a whole snapshot.
 */
package top.role.android.feature.survey.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SurveyDetailViewModel(
    private val surveyId: String,
    private val repository: SurveyDetailRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SurveyDetailUiState())
    val uiState: StateFlow<SurveyDetailUiState> = _uiState.asStateFlow()

    /**
     * Only one detail collection runs at a time. This field holds it so that stop, retry and
     * onCleared can cancel it.
     */
    private var observeJob: Job? = null

    fun start() {
        // Calling start again does nothing while collection is running. After stop, or after the
        // stream ends, it starts a new collection.
        if (observeJob?.isActive == true) return
        observeDetail()
    }

    fun stop() {
        observeJob?.cancel()
        observeJob = null
    }

    fun retry() {
        // Cancels the old collector before starting the new one, so two collectors never write
        // into the same state.
        stop()
        observeDetail()
    }

    fun updateAnswer(fieldId: String, value: Any?) {
        // Blank ids are ignored. Passing a null value removes the answer, so a cleared field drops
        // out of the map that submit sends.
        if (fieldId.isBlank()) return
        val updated = _uiState.value.answers.toMutableMap()
        if (value == null) {
            updated.remove(fieldId)
        } else {
            updated[fieldId] = value
        }
        _uiState.value = _uiState.value.copy(answers = updated)
    }

    fun nextGroup() {
        val state = _uiState.value
        // Stops at the last group. With no groups, lastIndex is -1, so the index stays at 0. With
        // 3 groups, the index never goes past 2.
        if (state.currentGroupIndex >= state.groups.lastIndex) return
        _uiState.value = state.copy(currentGroupIndex = state.currentGroupIndex + 1)
    }

    fun previousGroup() {
        val state = _uiState.value
        if (state.currentGroupIndex <= 0) return
        _uiState.value = state.copy(currentGroupIndex = state.currentGroupIndex - 1)
    }

    fun submit() {
        val state = _uiState.value
        // Setting submitting before the coroutine starts blocks a second tap right away. A failed
        // attempt resets submitting so the user can try again. A successful one leaves submitted
        // true, which blocks any further submit.
        if (state.submitting || state.submitted) return
        _uiState.value = state.copy(submitting = true)
        viewModelScope.launch {
            runCatching {
                // Reads the answers as they are when the call runs, not the state captured above.
                repository.submit(
                    surveyId,
                    _uiState.value.answers,
                )
            }.onSuccess { response ->
                if (response.ok) {
                    _uiState.value = _uiState.value.copy(
                        submitting = false,
                        submitted = true,
                        submitMessage = response.message ?: "提交成功",
                        errorMessage = null,
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        submitting = false,
                        errorMessage = when (response.code) {
                            "MISSING_REQUIRED_FIELDS" -> "还有必填题目未完成"
                            else -> response.code ?: "提交失败"
                        },
                    )
                }
            }.onFailure {
                _uiState.value = _uiState.value.copy(
                    submitting = false,
                    errorMessage = it.message ?: "提交失败",
                )
            }
        }
    }

    private fun observeDetail() {
        val state = _uiState.value
        // Clears the old error and shows loading before the first result arrives.
        _uiState.value = state.copy(loading = true, errorMessage = null)
        observeJob = viewModelScope.launch {
            // Every value the stream emits updates the state. A failed Result only sets an error,
            // and collection continues.
            repository.observeDetail(surveyId).collect { result ->
                result
                    .onSuccess { response ->
                        if (!response.ok) {
                            _uiState.value = _uiState.value.copy(
                                loading = false,
                                errorMessage = response.code ?: "调查不可用",
                            )
                            // A response that is not ok keeps the detail and groups already shown.
                            return@onSuccess
                        }
                        // Replaces detail and groups but leaves currentGroupIndex and answers as
                        // they are.
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            detail = response.survey,
                            groups = response.groups,
                            errorMessage = null,
                        )
                    }
                    .onFailure {
                        _uiState.value = _uiState.value.copy(
                            loading = false,
                            errorMessage = it.message ?: "加载调查失败",
                        )
                    }
            }
        }
    }

    /**
     * Cancels the detail collection when the ViewModel is destroyed.
     */
    override fun onCleared() {
        stop()
        super.onCleared()
    }
}
