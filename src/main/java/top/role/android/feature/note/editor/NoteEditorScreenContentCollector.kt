/*
 * Relays flow emissions to onRichContentChange, dropping any value equal to the one last
 * delivered, which a caller-supplied Ref records.
 */
package top.role.android.feature.note.editor

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import top.role.android.core.model.note.content.BlockContent

private class NoteEditorScreenContentCollector(
    private val lastDelivered: Ref.ObjectRef<BlockContent?>,
    private val onRichContentChange: (BlockContent) -> Unit,
) : FlowCollector<BlockContent> {
    override suspend fun emit(value: BlockContent) {
        // Only forward content that differs from what was last delivered
        if (value != lastDelivered.element) {
            // Set before the callback, so the record holds even if onRichContentChange throws.
            lastDelivered.element = value
            onRichContentChange(value)
        }
    }
}
