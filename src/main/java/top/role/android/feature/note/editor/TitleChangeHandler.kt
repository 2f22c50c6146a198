package top.role.android.feature.note.editor

/**
 * Passes the new title to [onTitleChange] only when it differs from the title in [state].
 */
internal suspend fun handleTitleChange(
    title: String,
    state: NoteEditorUiState,
    onTitleChange: (String) -> Unit,
) {
    // Equal titles are dropped, so re-emitting the current title never calls onTitleChange.
    if (title != state.title) {
        onTitleChange(title)
    }
}
