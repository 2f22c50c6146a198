/*
 * Runs one report submission for one document. submit checks the description, sets isSubmitting,
 * and calls the repository in viewModelScope. It then publishes success or an error through
 * uiState. clearError drops only the message and keeps both flags.
 */
package top.role.android.feature.reading.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ContentReportViewModel(
    private val docId: String,
    private val repository: ContentReportRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ContentReportUiState())
    val uiState: StateFlow<ContentReportUiState> = _uiState.asStateFlow()

    fun submit(
        reason: MobileReportReason,
        description: String?,
    ) {
        // Blocks double taps. Once isSubmitted is true, every later call is ignored for the life
        // of this ViewModel.
        if (_uiState.value.isSubmitting || _uiState.value.isSubmitted) return
        val trimmedDescription = description
            ?.trim()
            ?.takeIf { value -> value.isNotEmpty() }
        // Length is counted after trimming. For example, 1005 characters including 10 surrounding
        // spaces counts as 995 and passes.
        if ((trimmedDescription?.length ?: 0) > 1000) {
            _uiState.update { state ->
                state.copy(errorMessage = "补充说明不能超过 1000 个字符。")
            }
            return
        }

        // isSubmitting is set before the coroutine launches, so a second call made in the meantime
        // already hits the guard above.
        _uiState.update { state ->
            state.copy(
                isSubmitting = true,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            try {
                val result = repository.createDocReport(
                    docId = docId,
                    reason = reason,
                    description = trimmedDescription,
                )
                // A non-ok response leaves isSubmitted false, so the user can retry.
                _uiState.update { state ->
                    if (result.ok) {
                        state.copy(
                            isSubmitting = false,
                            isSubmitted = true,
                            errorMessage = null,
                        )
                    } else {
                        state.copy(
                            isSubmitting = false,
                            errorMessage = result.errorMessage,
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other exception ends the submission and shows its message, or a retry hint
                // when it has none.
                _uiState.update { state ->
                    state.copy(
                        isSubmitting = false,
                        errorMessage = "举报提交失败：${e.localizedMessage ?: "请稍后重试"}",
                    )
                }
            }
        }
    }

    fun clearError() {
        _uiState.update { state ->
            state.copy(errorMessage = null)
        }
    }
}
