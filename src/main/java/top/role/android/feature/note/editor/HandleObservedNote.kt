/*
 * Reacts to each observed note: a null entity ends loading with a not-found error message,
 * otherwise the entity is applied.
 */
package top.role.android.feature.note.editor

import top.role.android.core.database.note.entity.LocalNoteEntity

internal fun NoteEditorViewModel.handleObservedNote(entity: LocalNoteEntity?) {
    if (entity == null) {
        _uiState.value =
            _uiState.value.copy(
                loading = false,
                errorMessage = "记录不存在",
            )
        return
    }
    applyObservedNote(entity)
}
