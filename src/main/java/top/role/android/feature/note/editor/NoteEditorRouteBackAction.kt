/*
 * Runs the view model's suspending flushAndCleanup to completion before invoking onBack for
 * navigation.
 */
package top.role.android.feature.note.editor

private class NoteEditorRouteBackAction(
    private val viewModel: NoteEditorViewModel,
    private val onBack: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.flushAndCleanup()
        onBack()
    }
}
