/*
 * Backs a note-library screen for one room. It keeps a single UI state flow, and every change of
 * section or search text restarts one collection of the matching repository flow; each emission
 * replaces the note list and clears the loading flag and any error. Pin, archive, restore and
 * delete actions each run in their own coroutine on the view model scope and never edit the list
 * themselves, relying on the observed flow to re-emit. Failures other than cancellation only set
 * an error message.
 */
package top.role.android.feature.note.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.repository.LocalNoteRepository

class NoteLibraryViewModel(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
    private val operationService: NoteLifecycleOperationService
) : ViewModel() {
    private val _uiState = MutableStateFlow(NoteLibraryUiState())
    val uiState: StateFlow<NoteLibraryUiState> = _uiState.asStateFlow()

    /**
     * Holds the one active collection, replaced on every observeCurrent call so only one query
     * feeds the note list at a time.
     */
    private var observeJob: Job? = null

    init {
        // Starts observing with the default state so notes load without any user action.
        observeCurrent()
    }

    fun selectSection(section: NoteLibrarySection) {
        // Re-selecting the current section returns early, avoiding a needless cancel and
        // resubscribe.
        if (_uiState.value.selectedSection == section) return
        _uiState.value = _uiState.value.copy(selectedSection = section)
        observeCurrent()
    }

    fun updateSearchQuery(value: String) {
        // There is no equality check here, so every call restarts observation, even when the
        // trimmed query is unchanged, e.g. "a" to "a ".
        _uiState.value = _uiState.value.copy(searchQuery = value)
        observeCurrent()
    }

    private fun observeCurrent() {
        // Cancelling first keeps an older flow from emitting after the new one and overwriting the
        // list with stale results.
        observeJob?.cancel()
        observeJob = viewModelScope.launch {
            // The state is read when the coroutine starts, so it reflects the section and query
            // just set by the caller.
            val current = _uiState.value
            val searchQuery = current.searchQuery.trim()
            // A non-blank query overrides the section: "  tea " searches for "tea" whatever
            // section is selected, while whitespace-only text falls back to the section's flow.
            val flow = if (searchQuery.isNotEmpty()) {
                localNoteRepository.searchNotes(localRoomId, searchQuery)
            } else {
                when (current.selectedSection) {
                    NoteLibrarySection.Recent -> localNoteRepository.observeRecentNotes(localRoomId)
                    NoteLibrarySection.Pinned -> localNoteRepository.observePinnedNotes(localRoomId)
                    NoteLibrarySection.Diary -> localNoteRepository.observeDiaryNotes(localRoomId)
                    NoteLibrarySection.Archived -> localNoteRepository.observeArchivedNotes(localRoomId)
                }
            }
            // Each emission replaces the whole list and clears errorMessage, so an error set by an
            // action disappears on the next emission.
            flow.collect { notes ->
                _uiState.value = _uiState.value.copy(notes = notes, loading = false, errorMessage = null)
            }
        }
    }

    fun togglePinned(note: LocalNoteEntity) {
        viewModelScope.launch {
            try {
                // Writes the opposite of the pinned value in the caller's copy of the note; the
                // updated state reaches the screen through the observed flow.
                localNoteRepository.setPinned(note, !note.pinned)
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the scope is not reported to the user as an error.
                throw error
            } catch (error: Exception) {
                // Falls back to fixed text when the exception carries no message.
                setError(error.message ?: "更新置顶状态失败")
            }
        }
    }

    fun archiveNote(note: LocalNoteEntity) {
        viewModelScope.launch {
            try {
                // Archiving goes through the operation service rather than the repository; the
                // list change arrives via the observed flow.
                operationService.archiveNote(localRoomId, note.localNoteId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                setError(error.message ?: "归档记录失败")
            }
        }
    }

    fun restoreNote(note: LocalNoteEntity) {
        viewModelScope.launch {
            try {
                operationService.restoreNote(localRoomId, note.localNoteId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                setError(error.message ?: "取消归档失败")
            }
        }
    }

    fun deleteNote(note: LocalNoteEntity) {
        viewModelScope.launch {
            try {
                operationService.deleteNote(localRoomId, note.localNoteId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                setError(error.message ?: "删除记录失败")
            }
        }
    }

    /**
     * Changes only errorMessage, leaving notes, section and query as they are.
     */
    private fun setError(message: String) {
        _uiState.value = _uiState.value.copy(errorMessage = message)
    }
}
