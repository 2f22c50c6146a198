/*
 * Immutable snapshot of the note adoption screen, with two flags derived from loading, the note
 * list and the note being claimed.
 */
package top.role.android.feature.note.adoption

import top.role.android.core.database.note.entity.LocalNoteEntity

data class NoteAdoptionUiState(
    val notes: List<LocalNoteEntity> = emptyList(),
    val loading: Boolean = true,
    val claimingNoteId: String? = null,
    val claimedCount: Int = 0,
    val dayConflict: NoteAdoptionDayConflict? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
) {
    val isClaiming: Boolean
        get() = claimingNoteId != null

    /**
     * False while loading, so the default state (loading true, no notes) is not reported as empty.
     */
    val isEmpty: Boolean
        get() = !loading && notes.isEmpty()
}
