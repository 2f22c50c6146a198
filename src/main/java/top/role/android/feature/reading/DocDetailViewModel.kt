/*
 * Keeps one document's detail as read-only state for the screen, fed by the repository.
 * Construction starts one coroutine that collects the repository flow for the document id and the
 * optional topic id. A successful result replaces the detail and clears the error. A failed result
 * or a thrown flow error only sets the message. Every outcome ends loading.
 */
package top.role.android.feature.reading

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DocDetailViewModel(
    private val docId: String,
    private val topicId: String?,
    private val repository: DocDetailRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DocDetailUiState())
    val uiState: StateFlow<DocDetailUiState> = _uiState.asStateFlow()

    init {
        observeDoc()
    }

    private fun observeDoc() {
        // viewModelScope cancels this collection when the view model is cleared.
        viewModelScope.launch {
            println("DocDetail subscribe: docId=$docId topicId=$topicId")
            // catch handles only upstream exceptions, not those thrown inside collect, and
            // afterwards the flow completes, so no later results arrive.
            repository.observeDocDetail(docId, topicId)
                .catch { error ->
                    println("DocDetail flow error: ${error.message}")
                    error.printStackTrace()
                    // On error the previously loaded detail is kept.
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = error.message ?: "加载文档失败")
                    }
                }
                .collect { result ->
                    println("DocDetail result received")
                    result.onSuccess { data ->
                        println("DocDetail success: doc=${data.doc?.id} blocks=${data.renderDoc?.blocks?.size}")
                        // Clearing errorMessage lets a later success hide an earlier failure.
                        _uiState.update { it.copy(isLoading = false, detail = data, errorMessage = null) }
                    }.onFailure { error ->
                        println("DocDetail result error: ${error.message}")
                        error.printStackTrace()
                        _uiState.update {
                            // As in the catch branch, the loaded detail stays, and a fixed message
                            // is used when the error has none.
                            it.copy(isLoading = false, errorMessage = error.message ?: "加载文档失败")
                        }
                    }
                }
        }
    }
}
