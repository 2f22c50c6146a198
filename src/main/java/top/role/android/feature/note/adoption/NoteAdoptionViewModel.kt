/*
 * Moves notes from a guest room into a target room and exposes the progress as one UI state flow.
 * Init checks the two room ids, then starts collecting the guest room's notes into that state.
 * claimNote adopts a note at once, unless the note is day-only and the target room already has a
 * day-only note for the same day. In that case it stores a NoteAdoptionDayConflict, which the user
 * settles through confirmDayConflict or cancelDayConflict. Each action runs in viewModelScope and
 * writes its result, error or success text back as a copy of the current state.
 */
package top.role.android.feature.note.adoption

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.repository.LocalNoteRepository

class NoteAdoptionViewModel(
    private val guestRoomId: String,
    private val targetRoomId: String,
    private val repository: LocalNoteRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(NoteAdoptionUiState())
    val uiState: StateFlow<NoteAdoptionUiState> = _uiState.asStateFlow()

    init {
        // Blank or equal room ids fail construction with IllegalArgumentException, before any
        // observation starts.
        require(guestRoomId.isNotBlank()) { "GUEST_ROOM_ID_REQUIRED" }
        require(targetRoomId.isNotBlank()) { "TARGET_ROOM_ID_REQUIRED" }
        require(guestRoomId != targetRoomId) { "ADOPTION_ROOM_MUST_BE_DIFFERENT" }
        observeNotes()
    }

    fun claimNote(note: LocalNoteEntity) {
        val current = _uiState.value
        if (
            current.isClaiming ||
            current.dayConflict != null ||
            current.notes.none { it.localNoteId == note.localNoteId }
        ) {
            // Ignores the call while an adoption is running, while a day conflict is pending, or
            // when the note's id is not among the currently observed guest notes.
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                claimingNoteId = note.localNoteId,
                errorMessage = null,
                successMessage = null,
            )
            try {
                if (note.onlyDay) {
                    // A day-only note without a dayKey throws here, and the generic catch below
                    // shows this text as the error message.
                    val dayKey = note.dayKey
                        ?: throw IllegalArgumentException("DAY_ONLY_REQUIRES_DAY_KEY")
                    val target = repository.findDayOnlyNote(
                        localRoomId = targetRoomId,
                        dayKey = dayKey,
                    )
                    // The target room already has a day-only note for this day; let the user decide.
                    if (target != null) {
                        _uiState.value = _uiState.value.copy(
                            claimingNoteId = null,
                            dayConflict = NoteAdoptionDayConflict(
                                guestNote = note,
                                targetNote = target,
                            ),
                        )
                        // Leaves dayConflict set, so later claimNote calls return early until
                        // confirmDayConflict or cancelDayConflict clears it.
                        return@launch
                    }
                }
                performAdoption(note = note, downgradeNoteId = null)
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of being
                // shown as a failed claim.
                throw cancellation
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    claimingNoteId = null,
                    errorMessage = throwable.message ?: "认领记录失败，请稍后重试",
                )
            }
        }
    }

    /**
     * downgradeNoteId must equal the id of either the guest note or the target note in the pending
     * conflict, otherwise the call does nothing; the id is passed on to adoptGuestNote.
     */
    fun confirmDayConflict(downgradeNoteId: String) {
        val current = _uiState.value
        val conflict = current.dayConflict
        if (
            current.isClaiming ||
            conflict == null ||
            (
                downgradeNoteId != conflict.guestNote.localNoteId &&
                    downgradeNoteId != conflict.targetNote.localNoteId
                )
        ) {
            return
        }
        viewModelScope.launch {
            // Marks the guest note as the one being claimed, since it is the note that gets
            // adopted whichever side is downgraded.
            _uiState.value = _uiState.value.copy(
                claimingNoteId = conflict.guestNote.localNoteId,
                errorMessage = null,
                successMessage = null,
            )
            try {
                performAdoption(
                    note = conflict.guestNote,
                    downgradeNoteId = downgradeNoteId,
                )
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    claimingNoteId = null,
                    errorMessage = throwable.message ?: "认领记录失败，请稍后重试",
                )
            }
        }
    }

    fun cancelDayConflict() {
        // A running adoption may still resolve the current conflict, so cancelling is refused
        // until it finishes.
        if (_uiState.value.isClaiming) {
            return
        }
        _uiState.value = _uiState.value.copy(
            dayConflict = null,
            errorMessage = null,
        )
    }

    fun clearFeedback() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            successMessage = null,
        )
    }

    /**
     * catch only handles upstream errors, and the flow completes after one, so no further note
     * lists arrive after a read failure.
     */
    private fun observeNotes() {
        viewModelScope.launch {
            repository.observeNotesByRoom(guestRoomId)
                .catch { throwable ->
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        errorMessage = throwable.message ?: "读取本地记录失败",
                    )
                }
                .collect { notes ->
                    _uiState.value = _uiState.value.copy(
                        notes = notes,
                        loading = false,
                    )
                }
        }
    }

    private suspend fun performAdoption(
        note: LocalNoteEntity,
        downgradeNoteId: String?,
    ) {
        repository.adoptGuestNote(
            guestRoomId = guestRoomId,
            targetRoomId = targetRoomId,
            localNoteId = note.localNoteId,
            downgradeNoteId = downgradeNoteId,
        )
        // Runs only after adoptGuestNote returns; if it throws, the caller's catch records the
        // error and claimedCount stays unchanged.
        _uiState.value = _uiState.value.copy(
            claimingNoteId = null,
            dayConflict = null,
            claimedCount = _uiState.value.claimedCount + 1,
            errorMessage = null,
            successMessage = "认领成功",
        )
    }
}
