/*
 * Turns the repository's stream of results for one id into a single observable screen state.
 * Collection begins in init and runs in viewModelScope, so it lasts until the view model is
 * cleared, and every emitted result ends the loading state.
 */
package top.role.android.feature.entity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EntityDetailViewModel(
    private val id: String,
    private val repository: EntityDetailRepository
) : ViewModel() {

    /**
     * Starts in loading so the screen shows progress until the first result arrives.
     */
    private val _uiState = MutableStateFlow(EntityDetailUiState(isLoading = true))
    val uiState: StateFlow<EntityDetailUiState> = _uiState.asStateFlow()

    init {
        observeDetail()
    }

    private fun observeDetail() {
        viewModelScope.launch {
            repository.observeSpaceDetail(id).collect { result ->
                result
                    .onSuccess { detail ->
                        _uiState.update {
                            // On success the detail is replaced and any error left by an earlier
                            // failure is cleared.
                            it.copy(
                                isLoading = false,
                                detail = detail,
                                errorMessage = null
                            )
                        }
                    }.onFailure { throwable ->
                        throwable.printStackTrace()
                        // Keeps the last loaded detail while showing the error
                        _uiState.update {
                            // Falls back to a fixed message when the throwable carries none.
                            it.copy(
                                isLoading = false,
                                errorMessage = throwable.message ?: "加载空间失败"
                            )
                        }
                    }
            }
        }
    }
}
