/*
 * Passes each observed list of note image rows straight to applyCurrentNoteImages on the view
 * model.
 */
package top.role.android.feature.note.editor

import top.role.android.core.database.note.entity.LocalNoteImageEntity

internal fun NoteEditorViewModel.observeCurrentNoteImages(images: List<LocalNoteImageEntity>) {
    applyCurrentNoteImages(images)
}
