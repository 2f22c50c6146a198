/*
 * Forwards an edited title to onTitleChange only when it differs from state.title, so unchanged
 * text triggers nothing.
 */
package top.role.android.feature.note.editor

private class NoteEditingContentTitleChange(
    private val state: NoteEditorUiState,
    private val onTitleChange: (String) -> Unit,
) : suspend (String) -> Unit {
    override suspend fun invoke(s: String) {
        if (s != state.title) {
            onTitleChange(s)
        }
    }
}
