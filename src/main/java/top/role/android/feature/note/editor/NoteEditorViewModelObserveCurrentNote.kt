package top.role.android.feature.note.editor

import top.role.android.core.database.note.entity.LocalNoteEntity

// A missing row usually means the note's key changed; try to pick up the note again.
internal suspend fun NoteEditorViewModel.observeCurrentNote(
    entity: LocalNoteEntity?,
    expectedKey: String
) {
    // A present row is applied; a null one starts recovery using the key this observation began
    // with.
    if (entity != null) {
        applyObservedNote(entity)
    } else {
        recoverObservationAfterKeyChange(expectedKey)
    }
}
