package top.role.android.feature.note.library

/** Content type used when none is given: every item gets null. */
internal object NoteLibraryNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
