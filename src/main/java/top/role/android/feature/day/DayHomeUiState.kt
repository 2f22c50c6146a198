/*
 * Immutable state for the day home screen: the selected day, the month bounds, that month's notes,
 * image counts and loading or error flags. Every getter recomputes from monthNotes on each access,
 * splitting the selected day's notes into one diary (onlyDay) and the rest.
 */
package top.role.android.feature.day

import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.model.note.DayKey

data class DayHomeUiState(
    val selectedDayKey: String = DayKey.today(),
    val monthStartDayKey: String = DayKey.monthRange(DayKey.today()).start,
    val monthEndDayKeyExclusive: String = DayKey.monthRange(DayKey.today()).endExclusive,
    val monthNotes: List<LocalNoteEntity> = emptyList(),
    val imageCounts: Map<String, Int> = emptyMap(),
    val loading: Boolean = false,
    val errorMessage: String? = null,
) {
    val dottedDayKeys: Set<String> get() = monthNotes.mapNotNull { it.dayKey }.toSet()
    /**
     * Returns only the first matching onlyDay note, so extra diaries for the same day are ignored.
     */
    val selectedDayDiary: LocalNoteEntity? get() = monthNotes.firstOrNull { it.dayKey == selectedDayKey && it.onlyDay }
    val selectedDayNotes: List<LocalNoteEntity> get() = monthNotes.filter { it.dayKey == selectedDayKey && !it.onlyDay }
    val selectedDayHasNote: Boolean get() = dottedDayKeys.contains(selectedDayKey)
    val selectedDayHasDiary: Boolean get() = selectedDayDiary != null
    val recentNotes: List<LocalNoteEntity> get() = monthNotes.take(20)
}
