/*
 * Turns a per-item content-type function into a lookup by index, reading the stored list on each
 * call, so an out-of-range index throws.
 */
package top.role.android.feature.note.adoption

/** Maps a lazy list index to the content type of the item at that position. */
internal class NoteAdoptionItemContentTypes(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override
  fun invoke(index: Int): Any? = contentType(items[index])
}
