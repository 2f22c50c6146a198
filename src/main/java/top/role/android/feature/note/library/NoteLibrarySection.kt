/*
 * The four note library sections; the UI state starts on Recent.
 */
package top.role.android.feature.note.library

enum class NoteLibrarySection {
    Recent,
    Pinned,
    Diary,
    Archived,
}
