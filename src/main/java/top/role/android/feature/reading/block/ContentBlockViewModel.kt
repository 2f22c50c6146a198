/*
 * Runs a single block action for one user. blockUser marks the shared state as blocking, calls the
 * repository in viewModelScope, and ends in either the blocked state or an error message. The UI
 * watches uiState and calls clearError once it has shown an error. The source type and id are
 * passed through as given.
 */
package top.role.android.feature.reading.block

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ContentBlockViewModel(
    private val userId: String,
    private val sourceType: String?,
    private val sourceId: String?,
    private val repository: ContentBlockRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ContentBlockUiState())
    val uiState: StateFlow<ContentBlockUiState> = _uiState.asStateFlow()

    fun blockUser() {
        // Calls are ignored while a request is running or after a block has succeeded. After a
        // failure both flags are false, so a retry is allowed.
        if (_uiState.value.isBlocking || _uiState.value.isBlocked) {
            return
        }
        
        _uiState.update {
            it.copy(isBlocking = true, errorMessage = null)
        }

        viewModelScope.launch {
            try {
                val response = repository.blockUser(userId, sourceType, sourceId)
                _uiState.update {
                    // A null blocked value counts as success. Only ok=false or an explicit false
                    // takes the error branch, which shows the server code or a fixed fallback
                    // text.
                    if (response.ok && response.blocked != false) {
                        it.copy(
                            isBlocking = false,
                            isBlocked = true,
                            errorMessage = null
                        )
                    } else {
                        it.copy(
                            isBlocking = false,
                            errorMessage = response.code ?: "屏蔽操作失败，请稍后重试。"
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Let coroutine cancellation propagate
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                _uiState.update {
                    it.copy(
                        isBlocking = false,
                        errorMessage = "屏蔽失败：${e.localizedMessage ?: "请稍后重试"}"
                    )
                }
            }
        }
    }

    fun clearError() {
        _uiState.update {
            it.copy(errorMessage = null)
        }
    }
}
