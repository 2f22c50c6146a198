/*
 * Shows a fixed-width color menu for a rich text editor, made of four labelled swatch palettes
 * (text color and background color, each in a light and a dark set) and two clearing items.
 * Whether the editor's selection is collapsed decides whether any control is enabled. A swatch tap
 * hands its hex string to applyTextColor or applyBackgroundColor, which parse it and call
 * setValueMark with a predicate on SpanStyle. The menu then calls onDismiss. The clearing items
 * call setValueMark with null and the same predicates.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Each palette holds five presets in the same name order. The hex strings go straight to
 * android.graphics.Color.parseColor, which throws IllegalArgumentException on a malformed value,
 * so every entry must be in a form it accepts, such as #RRGGBB.
 */
private val foregroundLight =
    listOf(
        ColorPreset("红", "#B91C1C"),
        ColorPreset("橙", "#9A3412"),
        ColorPreset("绿", "#008236"),
        ColorPreset("蓝", "#1D4ED8"),
        ColorPreset("紫", "#7E22CE"),
    )

private val foregroundDark =
    listOf(
        ColorPreset("红", "#FCA5A5"),
        ColorPreset("橙", "#FDBA74"),
        ColorPreset("绿", "#86EFAC"),
        ColorPreset("蓝", "#93C5FD"),
        ColorPreset("紫", "#D8B4FE"),
    )

private val backgroundLight =
    listOf(
        ColorPreset("红", "#FEE2E2"),
        ColorPreset("橙", "#FFEDD5"),
        ColorPreset("绿", "#DCFCE7"),
        ColorPreset("蓝", "#DBEAFE"),
        ColorPreset("紫", "#F3E8FF"),
    )

private val backgroundDark =
    listOf(
        ColorPreset("红", "#7F1D1D"),
        ColorPreset("橙", "#7C2D12"),
        ColorPreset("绿", "#14532D"),
        ColorPreset("蓝", "#1E3A8A"),
        ColorPreset("紫", "#581C87"),
    )

@Composable
fun RichTextColorMenu(
    editor: RichTextEditorState,
    onDismiss: () -> Unit,
) {
    // A collapsed selection has zero length, so there is nothing to color: every swatch and
    // clearing item is disabled and the hint text appears above them.
    val hasSelection = !editor.field.selection.collapsed
    Column(
        modifier = Modifier.width(272.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (!hasSelection) {
            Text(
                text = "请先选中文字",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
        // Every group's callback applies the mark first and only then dismisses, so the edit lands
        // on the editor's current selection before the menu closes.
        ColorPaletteGroup("前景色 · Light", foregroundLight, hasSelection) { hex ->
            applyTextColor(editor, hex)
            onDismiss()
        }
        ColorPaletteGroup("前景色 · Dark", foregroundDark, hasSelection) { hex ->
            applyTextColor(editor, hex)
            onDismiss()
        }
        HorizontalDivider()
        ColorPaletteGroup("背景色 · Light", backgroundLight, hasSelection) { hex ->
            applyBackgroundColor(editor, hex)
            onDismiss()
        }
        ColorPaletteGroup("背景色 · Dark", backgroundDark, hasSelection) { hex ->
            applyBackgroundColor(editor, hex)
            onDismiss()
        }
        HorizontalDivider()
        // This passes the same color predicate that applyTextColor uses, so applying and clearing
        // text color act on the same kind of style.
        DropdownMenuItem(
            text = { Text("清除前景色") },
            onClick = {
                editor.setValueMark(null) { style -> style.color != Color.Unspecified }
                onDismiss()
            },
            enabled = hasSelection,
        )
        // This mirrors the item above with the background predicate that applyBackgroundColor
        // uses.
        DropdownMenuItem(
            text = { Text("清除背景色") },
            onClick = {
                editor.setValueMark(null) { style -> style.background != Color.Unspecified }
                onDismiss()
            },
            enabled = hasSelection,
        )
    }
}

/**
 * Draws one title plus a row of swatches and reports the tapped preset's hex through onSelect.
 * Inside the 272dp menu, 12dp padding on each side leaves 248dp. Five 44dp swatches take 220dp,
 * and SpaceBetween splits the remaining 28dp into four 7dp gaps. More presets per list would
 * overflow the row.
 */
@Composable
private fun ColorPaletteGroup(
    title: String,
    colors: List<ColorPreset>,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The outer 44dp box is the touch target, and the inner 28dp circle is only the
            // visual. When the group is disabled, clicks are ignored but the swatch still draws.
            colors.forEach { preset ->
                Box(
                    modifier =
                        Modifier.size(44.dp)
                            .clickable(enabled = enabled) { onSelect(preset.hex) }
                            .semantics { contentDescription = "$title ${preset.name}" },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier =
                            Modifier
                                .size(28.dp)
                                .background(Color(android.graphics.Color.parseColor(preset.hex)), CircleShape)
                                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape),
                    )
                }
            }
        }
    }
}

/**
 * Wraps the parsed color in colorSpan and scopes setValueMark to styles whose color is set.
 */
private fun applyTextColor(
    editor: RichTextEditorState,
    hex: String,
) {
    editor.setValueMark(colorSpan(Color(android.graphics.Color.parseColor(hex)))) { style ->
        style.color != Color.Unspecified
    }
}

/**
 * This is the same flow as applyTextColor, using highlightSpan and the background property instead
 * of color.
 */
private fun applyBackgroundColor(
    editor: RichTextEditorState,
    hex: String,
) {
    editor.setValueMark(highlightSpan(Color(android.graphics.Color.parseColor(hex)))) { style ->
        style.background != Color.Unspecified
    }
}
