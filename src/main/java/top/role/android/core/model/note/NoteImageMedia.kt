/*
 * Holds an image identifier together with an integer order value for a note.
 */
package top.role.android.core.model.note

data class NoteImageMedia(
    val imageId: String,
    val order: Int,
)
