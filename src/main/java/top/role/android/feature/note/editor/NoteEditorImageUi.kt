/*
 * Holds one image's local key, optional remote id and URL, and upload status.
 */
package top.role.android.feature.note.editor

data class NoteEditorImageUi(
    val localImageKey: String,
    val imageId: String?,
    val displayUrl: String?,
    val uploadState: String,
    val uploadError: String?,
)
