/*
 * Lists the two note editor states: reading the note or editing it.
 */
package top.role.android.feature.note.editor

enum class NoteEditorMode {
    Reading,
    Editing,
}
