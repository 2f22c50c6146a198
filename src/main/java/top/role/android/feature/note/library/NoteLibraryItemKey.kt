package top.role.android.feature.note.library

import top.role.android.core.database.note.entity.LocalNoteEntity

/** Maps a list index to the key of the note at that index. */
internal class NoteLibraryItemKey(
    private val key: (LocalNoteEntity) -> Any,
    private val items: List<LocalNoteEntity>,
) : (Int) -> Any {
    /**
     * An index outside items throws instead of returning a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
