/*
 * Holds the day-home screen state: a selected day key and the notes for that day's month, streamed
 * from the local repository. Choosing a day updates the selection. Only a change of month cancels
 * the running collection and restarts it on the new month's start to endExclusive range, so notes
 * from two months never mix.
 */
package top.role.android.feature.day

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.DayKey

class DayHomeViewModel(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DayHomeUiState())
    val uiState: StateFlow<DayHomeUiState> = _uiState.asStateFlow()

    private var monthObserveJob: Job? = null

    init {
        observeSelectedMonth()
    }

    fun selectDay(dayKey: String) {
        // Invalid keys are ignored, and both the selection and the month observation stay
        // unchanged.
        if (!DayKey.isValid(dayKey)) return
        val previousMonth = DayKey.monthKey(_uiState.value.selectedDayKey)
        val nextMonth = DayKey.monthKey(dayKey)
        _uiState.value = _uiState.value.copy(selectedDayKey = dayKey)
        if (previousMonth != nextMonth) {
            observeSelectedMonth()
        }
    }

    private fun observeSelectedMonth() {
        val monthRange = DayKey.monthRange(_uiState.value.selectedDayKey)
        // Cancelling first stops the previous month's collector from writing its notes after the
        // range switches. Notes stay empty until the new flow first emits.
        monthObserveJob?.cancel()
        _uiState.value = _uiState.value.copy(
            monthStartDayKey = monthRange.start,
            monthEndDayKeyExclusive = monthRange.endExclusive,
            monthNotes = emptyList(),
        )
        monthObserveJob = viewModelScope.launch {
            localNoteRepository
                .observeMonthNotesForDayHome(
                    localRoomId,
                    monthRange.start,
                    monthRange.endExclusive,
                )
                .collect { notes ->
                    _uiState.value = _uiState.value.copy(monthNotes = notes)
                }
        }
    }
}
