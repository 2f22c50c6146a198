/*
 * Library screen state: selected section, its notes, search text, loading flag and an optional
 * error; the defaults give an empty Recent view.
 */
package top.role.android.feature.note.library

import top.role.android.core.database.note.entity.LocalNoteEntity

data class NoteLibraryUiState(
    val selectedSection: NoteLibrarySection = NoteLibrarySection.Recent,
    val notes: List<LocalNoteEntity> = emptyList(),
    val searchQuery: String = "",
    val loading: Boolean = false,
    val errorMessage: String? = null,
)
