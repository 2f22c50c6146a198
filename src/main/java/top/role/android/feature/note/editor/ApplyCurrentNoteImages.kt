/*
 * Stores the latest image entity list on the view model, then refreshes the images.
 */
package top.role.android.feature.note.editor

import top.role.android.core.database.note.entity.LocalNoteImageEntity

internal fun NoteEditorViewModel.applyCurrentNoteImages(list: List<LocalNoteImageEntity>) {
    currentImageEntities = list
    refreshImages()
}
