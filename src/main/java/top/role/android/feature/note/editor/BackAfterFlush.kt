package top.role.android.feature.note.editor

/**
 * Flushes and cleans up the [NoteEditorViewModel] before leaving the screen,
 * then invokes [onBack].
 */
internal suspend fun backAfterFlush(
    viewModel: NoteEditorViewModel,
    onBack: () -> Unit,
) {
    // onBack runs only after this suspend call returns, so the screen is left after the flush and
    // cleanup.
    viewModel.flushAndCleanup()
    onBack()
}
