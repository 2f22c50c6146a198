/*
 * Fixed set of modes, where each constant's rawValue is its own name in lowercase.
 */
package top.role.android.core.data.note.ai

/** AI note drafting modes; [rawValue] is the mode string sent in requests. */
enum class NoteAiMode(val rawValue: String) {
    Polish("polish"),
    Expand("expand"),
    Shorten("shorten"),
    Title("title"),
    Free("free"),
}
