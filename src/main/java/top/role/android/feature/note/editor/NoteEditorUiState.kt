/*
 * Holds the note editor screen's state as one immutable value and derives the flags the UI reads
 * from it. fromNote builds a loaded state from a stored note entity, mapping its raw status and
 * sync strings to typed values. The derived properties combine loading, note id, remote status,
 * mode and media so callers share one rule for editability and emptiness.
 */
package top.role.android.feature.note.editor

import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.model.note.NoteEditorPlacement
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.media.NoteMediaCodec

data class NoteEditorUiState(
    val loading: Boolean = true,
    val localNoteId: String? = null,
    val title: String = "",
    val text: String = "",
    val contentJson: String? = null,
    val editorResetVersion: Int = 0,
    val dayKey: String? = null,
    val onlyDay: Boolean = false,
    val pinned: Boolean = false,
    val aiRunning: Boolean = false,
    val aiSuggestion: String? = null,
    val aiSuggestionMode: NoteAiMode? = null,
    val aiErrorMessage: String? = null,
    val mediaJson: String? = null,
    val images: List<NoteEditorImageUi> = emptyList(),
    val remoteStatus: NoteRemoteStatus = NoteRemoteStatus.Active,
    val mode: NoteEditorMode = NoteEditorMode.Reading,
    val syncState: NoteSyncState = NoteSyncState.LocalOnly,
    val conflict: NoteConflictUiModel? = null,
    val errorMessage: String? = null
) {
    /**
     * onlyDay is checked first, so a note with onlyDay true and a dayKey set is DayOnly, not
     * Dated.
     */
    val placement: NoteEditorPlacement
        get() = when {
            onlyDay -> NoteEditorPlacement.DayOnly
            dayKey != null -> NoteEditorPlacement.Dated
            else -> NoteEditorPlacement.Normal
        }

    /**
     * Archived or deleted notes, and states still loading or without a note id, are read-only.
     */
    val canEdit: Boolean
        get() = !loading && localNoteId != null && remoteStatus == NoteRemoteStatus.Active

    val isArchived: Boolean
        get() = remoteStatus == NoteRemoteStatus.Archived

    val isDeleted: Boolean
        get() = remoteStatus == NoteRemoteStatus.Deleted

    /**
     * Mode Editing alone is not enough: if canEdit is false, for example after the note is
     * archived, this stays false.
     */
    val isEditing: Boolean
        get() = canEdit && mode == NoteEditorMode.Editing

    val hasConflict: Boolean
        get() = syncState == NoteSyncState.Conflict

    /**
     * The media count is checked too, because fromNote leaves images empty while mediaJson may
     * already list images.
     */
    val hasImages: Boolean
        get() = images.isNotEmpty() || NoteMediaCodec.imageCount(mediaJson) > 0

    /**
     * Whitespace-only title and text with no images count as empty.
     */
    val isContentEmpty: Boolean
        get() = title.isBlank() && text.isBlank() && !hasImages

    companion object {
        /**
         * Any status string other than the three lowercase values throws IllegalStateException, so
         * "Active" fails. Images, mode and conflict keep their defaults.
         */
        fun fromNote(note: LocalNoteEntity): NoteEditorUiState = NoteEditorUiState(
            loading = false,
            localNoteId = note.localNoteId,
            title = note.title,
            text = note.text,
            contentJson = note.contentJson,
            mediaJson = note.mediaJson,
            dayKey = note.dayKey,
            onlyDay = note.onlyDay,
            pinned = note.pinned,
            remoteStatus = when (note.status) {
                "active" -> NoteRemoteStatus.Active
                "archived" -> NoteRemoteStatus.Archived
                "deleted" -> NoteRemoteStatus.Deleted
                else -> error("Unsupported Note status: ${note.status}")
            },
            syncState = NoteSyncState.fromRaw(note.syncState)
        )
    }
}
