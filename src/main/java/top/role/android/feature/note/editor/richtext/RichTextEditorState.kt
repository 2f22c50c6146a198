/*
 * Holds the editable state of a rich-text note: a Compose TextFieldState carrying the text and its
 * inline span styles, plus a list of per-line block metadata that is reconciled with the text's
 * lines. The host calls onNativeStateChanged after each field change; it updates line metadata
 * against the last committed text and applies pending inline marks to newly inserted text. Toolbar
 * actions either record pending marks at a collapsed cursor or restyle the selected range, while
 * block actions rewrite the metadata of every selected line. Undo and redo go through
 * syncAfterHistory so the committed text and selection stay in step.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.text.input.ExpandPolicy
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.BlockList
import top.role.android.core.model.note.content.BlockRun

class RichTextEditorState(initial: BlockContent) {
    val field: TextFieldState = TextFieldState(RichTextContentMapper.plainText(initial))
    /**
     * There is always at least one entry at construction: empty initial content yields a single
     * default RichLineMeta.
     */
    val lines: SnapshotStateList<RichLineMeta> = mutableStateListOf<RichLineMeta>().apply {
        addAll(initial.lines.map(RichLineMeta::from))
        if (isEmpty()) add(RichLineMeta())
    }
    /**
     * Marks chosen at a collapsed cursor for the next inserted text; true forces a mark on, false
     * forces it off, and an absent key falls back to the styling found in the field.
     */
    val pendingMarks: SnapshotStateMap<RichInlineMark, Boolean> = mutableStateMapOf()
    val focusRequester: FocusRequester = FocusRequester()

    /**
     * Text as of the last handled change; comparing it with the current text is how edits are
     * detected and how the inserted range is found.
     */
    private var committedText: String = field.text.toString()
    private var observedSelection: TextRange = field.selection
    /**
     * Set while this class edits the field itself, so the callback triggered by that edit returns
     * early instead of reprocessing its own styling.
     */
    private var internalChange: Boolean = false
    internal val previousRuns: MutableMap<String, List<BlockRun>> = initial.lines.associate { it.id to it.runs }.toMutableMap()

    init {
        RichTextContentMapper.importInlineStyles(field, initial)
    }

    val activeLineIndex: Int
        get() = lineIndexAt(this.field.text.toString(), this.field.selection.min)

    val activeLine: RichLineMeta
        get() = activeLineIndex.takeIf { it in lines.indices }?.let(lines::get) ?: RichLineMeta()

    fun onNativeStateChanged() {
        // Changes during IME composition are skipped, so marks and metadata are applied only to
        // committed text.
        if (internalChange || field.composition != null) return
        val text = field.text.toString()
        if (text != committedText) {
            val previousText = committedText
            reconcileLineMetadata(lines, previousText, text)
            committedInsertionRange(previousText, text)?.let { range ->
                if (pendingMarks.isNotEmpty()) {
                    internalChange = true
                    try {
                        field.edit {
                            pendingMarks.forEach { (mark, active) ->
                                if (active && bufferRangeMarked(range, mark)) return@forEach
                                // Clearing first lets a false entry strip a style that the
                                // inserted text inherited from its neighbours.
                                clearInlineStyle(range) { mark.matches(it) }
                                if (active) {
                                    addStyle(
                                        mark.spanStyle,
                                        range,
                                        ExpandPolicy.AtEnd,
                                    )
                                }
                            }
                        }
                    } finally {
                        internalChange = false
                    }
                }
            }
            // A new line starts with every inline mark explicitly switched off.
            if (text.count { it == '\n' } > previousText.count { it == '\n' }) {
                pendingMarks.clear()
                RichInlineMark.entries.forEach { pendingMarks[it] = false }
            }
            committedText = text
        } else if (field.selection != observedSelection) {
            pendingMarks.clear()
        }
        observedSelection = field.selection
    }

    /**
     * A pending entry wins over the field, so pendingMarks[mark] = false reports off even when the
     * cursor sits in marked text.
     */
    fun markActive(mark: RichInlineMark): Boolean = pendingMarks[mark]
        ?: if (field.selection.collapsed) markAtCursor(field, mark) else isRangeMarked(field, field.selection, mark)

    fun toggleMark(mark: RichInlineMark) {
        // With a collapsed cursor only the pending state flips; the text is not touched until
        // something is typed.
        if (field.selection.collapsed) pendingMarks[mark] = !markActive(mark)
        else {
            pendingMarks.clear()
            field.toggleInlineMark(mark)
        }
        focusRequester.requestFocus()
    }

    fun setValueMark(style: SpanStyle?, predicate: (SpanStyle) -> Boolean) {
        // With a collapsed selection no style changes and only focus is requested.
        if (!field.selection.collapsed) field.setInlineValue(style, predicate)
        focusRequester.requestFocus()
    }

    fun editBlocks(transform: (RichLineMeta) -> RichLineMeta) {
        lineIndicesForSelection(field.text.toString(), field.selection)
            .filter { it in lines.indices }
            .forEach { lines[it] = transform(lines[it]) }
        focusRequester.requestFocus()
    }

    // Setting a variant drops any list formatting of the line.
    fun setVariant(value: String?) = editBlocks { it.copy(variant = value, list = null) }

    fun setAlignment(value: String?) = editBlocks { it.copy(align = value) }

    fun setLineHeight(value: Double?) = editBlocks { it.copy(lineHeight = value) }

    // Setting a list drops any variant of the line.
    fun setList(value: String?) = editBlocks { meta ->
        meta.copy(variant = null, list = value?.let { BlockList(type = it, indent = meta.list?.indent) })
    }

    fun adjustIndent(delta: Int) = editBlocks { meta ->
        val list = meta.list ?: return@editBlocks meta
        // Worked example: indent 7.0 with delta 3 gives 10, coerced to 8, stored as 8.0; a null
        // indent counts as 0.
        meta.copy(list = list.copy(indent = ((list.indent?.toInt() ?: 0) + delta).coerceIn(0, 8).toDouble()))
    }

    fun toggleChecked() = editBlocks { meta ->
        val list = meta.list
        if (list?.type != "checkbox") return@editBlocks meta
        // A null or false checked value becomes true, and true becomes false.
        meta.copy(list = list.copy(checked = list.checked != true))
    }

    fun export(): BlockContent = RichTextContentMapper.export(this)

    fun undo() {
        if (!field.undoState.canUndo) return
        val before = field.text.toString()
        pendingMarks.clear()
        field.undoState.undo()
        syncAfterHistory(before)
    }

    fun redo() {
        if (!field.undoState.canRedo) return
        val before = field.text.toString()
        pendingMarks.clear()
        field.undoState.redo()
        syncAfterHistory(before)
    }

    private fun syncAfterHistory(before: String) {
        val after = field.text.toString()
        // Metadata is reconciled only when the text really changed; updating committedText and
        // observedSelection means the next onNativeStateChanged sees no new edit and neither
        // reprocesses this one nor clears pending marks.
        if (before != after) reconcileLineMetadata(lines, before, after)
        committedText = after
        observedSelection = field.selection
    }
}
