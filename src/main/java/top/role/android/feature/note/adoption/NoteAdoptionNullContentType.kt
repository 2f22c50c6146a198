/*
 * Returns null for any item, so no item gets its own content type.
 */
package top.role.android.feature.note.adoption

/** Default content type for lazy list items: none. */
internal object NoteAdoptionNullContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?) : Nothing? = null
}
