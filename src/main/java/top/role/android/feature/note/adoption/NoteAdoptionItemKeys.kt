/*
 * Turns a per-item key function into a lookup by index; an index past the end of items throws, as
 * List indexing does.
 */
package top.role.android.feature.note.adoption

/** Maps a lazy list index to the key of the item at that position. */
internal class NoteAdoptionItemKeys(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : (Int) -> Any {
  override
  fun invoke(index: Int): Any = key(items[index])
}
