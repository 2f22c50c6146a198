/*
 * Renders one lazy-list row for the note at an index, sending the row's open, pin, archive and
 * restore actions straight to the open callback or the view model. Delete does not act at once: it
 * only stores the note in a shared mutable state and leaves the deletion to whoever observes that
 * state.
 */
package top.role.android.feature.note.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import top.role.android.core.database.note.entity.LocalNoteEntity

/** Renders the library row for the note at a given list index. */
internal class NoteLibraryItemContent(
    private val items: List<LocalNoteEntity>,
    private val onOpenNote: (String) -> Unit,
    private val viewModel: NoteLibraryViewModel,
    private val pendingDeleteNote: MutableState<LocalNoteEntity?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Reads the list by position, so index must be within the bounds of items.
        val note = items[index]
        NoteLibraryRow(
            note = note,
            onOpen = { onOpenNote(note.localNoteId) },
            onTogglePinned = { viewModel.togglePinned(note) },
            onArchive = { viewModel.archiveNote(note) },
            onRestore = { viewModel.restoreNote(note) },
            onDelete = {
                pendingDeleteNote.value = note
            },
        )
    }
}
