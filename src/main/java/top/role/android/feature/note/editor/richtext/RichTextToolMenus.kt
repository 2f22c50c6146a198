/*
 * Renders the dropdown menus behind the rich text editor's toolbar buttons, with the menu type
 * choosing which group of options to show. Each option reads the editor's active line (variant,
 * list type, alignment) or the mark state to decide whether it shows a check mark. Clicking an
 * option first dismisses the menu, then calls the matching editor mutator. The colour menu is
 * handed off entirely to RichTextColorMenu.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

@Composable
fun RichTextToolMenu(
    type: RichToolMenuType,
    editor: RichTextEditorState,
    expanded: Boolean,
    onDismiss: () -> Unit,
) {
    // The active line is read once per composition, so every check mark reflects the line's state
    // when the menu was last composed.
    val line = editor.activeLine
    val listType = line.list?.type
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = false),
    ) {
        when (type) {
            RichToolMenuType.Paragraph -> {
                // A null variant counts as "paragraph", and picking "paragraph" writes null back.
                // Body text is therefore stored as no variant: a line with variant "h2" checks
                // only the "h2" row, and choosing paragraph clears it.
                val current = line.variant ?: "paragraph"
                listOf(
                    "paragraph" to "正文",
                    "h1" to "标题1",
                    "h2" to "标题2",
                    "h3" to "标题3",
                ).forEach { (option, label) ->
                    MenuOption(
                        label = label,
                        selected = current == option,
                        onDismiss = onDismiss,
                        onClick = { editor.setVariant(if (option == "paragraph") null else option) },
                    )
                }
            }

            RichToolMenuType.List -> {
                // A null list type is the "no list" state, and choosing this row passes null to
                // setList to remove the list.
                MenuOption("无列表", selected = listType == null, onDismiss = onDismiss) {
                    editor.setList(null)
                }
                MenuOption(
                    "项目符号",
                    selected = listType == "bullet",
                    onDismiss = onDismiss,
                ) { editor.setList("bullet") }
                MenuOption(
                    "编号列表",
                    selected = listType == "numbered",
                    onDismiss = onDismiss,
                ) { editor.setList("numbered") }
                MenuOption(
                    "待办清单",
                    selected = listType == "checkbox",
                    onDismiss = onDismiss,
                ) { editor.setList("checkbox") }
            }

            RichToolMenuType.Color -> {
                RichTextColorMenu(
                    editor = editor,
                    onDismiss = onDismiss,
                )
            }

            RichToolMenuType.More -> {
                MoreSectionTitle("文字格式")
                listOf(
                    RichInlineMark.Underline to "下划线",
                    RichInlineMark.Strike to "删除线",
                    RichInlineMark.Code to "行内代码",
                ).forEach { (mark, label) ->
                    MenuOption(
                        label = label,
                        selected = editor.markActive(mark),
                        onDismiss = onDismiss,
                    ) { editor.toggleMark(mark) }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                MoreSectionTitle("段落对齐")
                listOf(
                    "left" to "左对齐",
                    "center" to "居中",
                    "right" to "右对齐",
                ).forEach { (align, label) ->
                    MenuOption(
                        label = label,
                        selected = (line.align ?: "left") == align,
                        onDismiss = onDismiss,
                    ) { editor.setAlignment(align) }
                }
                // The indent controls appear only while the active line belongs to a list.
                if (listType != null) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    MoreSectionTitle("列表缩进")
                    // The indent is changed by a relative step of -1 or +1, and no row is marked
                    // selected because indent is not a choice among fixed values.
                    MenuOption("减少缩进", onDismiss = onDismiss) { editor.adjustIndent(-1) }
                    MenuOption("增加缩进", onDismiss = onDismiss) { editor.adjustIndent(1) }
                }
            }
        }
    }
}

/**
 * Shows text as a disabled menu row whose click does nothing, so it cannot be chosen.
 */
@Composable
private fun MenuHint(text: String) {
    DropdownMenuItem(
        text = { Text(text) },
        onClick = {},
        enabled = false,
    )
}

/**
 * One menu row that shows a trailing check when selected is true. On click it calls onDismiss
 * before onClick, so the menu is closed by the time the editor action runs.
 */
@Composable
private fun MenuOption(
    label: String,
    selected: Boolean = false,
    enabled: Boolean = true,
    onDismiss: () -> Unit,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = { Text(label) },
        onClick = {
            onDismiss()
            onClick()
        },
        trailingIcon = if (selected) {
            { Icon(Icons.Default.Check, null) }
        } else {
            // A null trailing icon leaves the row's trailing slot empty.
            null
        },
        enabled = enabled,
    )
}

/**
 * Draws a section heading as plain styled text rather than a menu item, so it takes no clicks.
 */
@Composable
private fun MoreSectionTitle(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(
            start = 16.dp,
            top = 8.dp,
            end = 16.dp,
            bottom = 4.dp,
        ),
    )
}
