package top.role.android.feature.note.library

import top.role.android.core.database.note.entity.LocalNoteEntity

/** Maps a list index to the content type of the note at that index. */
internal class NoteLibraryItemContentType(
    private val contentType: (LocalNoteEntity) -> Any?,
    private val items: List<LocalNoteEntity>,
) : (Int) -> Any? {
    /**
     * Like the key lookup, an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
