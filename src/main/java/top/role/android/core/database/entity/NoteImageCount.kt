/*
 * Plain value pairing a local note key with its image count, not a Room table.
 */
package top.role.android.core.database.entity

data class NoteImageCount(
    val noteLocalKey: String,
    val imageCount: Int,
)
