package top.role.android.feature.note.editor

/**
 * Passes the new body text to [onTextChange] only when it differs from the text in [state].
 */
internal suspend fun handleTextChange(
    text: String,
    state: NoteEditorUiState,
    onTextChange: (String) -> Unit,
) {
    // Unchanged text is skipped, so onTextChange fires only when the text really differs.
    if (text != state.text) {
        onTextChange(text)
    }
}
