/*
 * Draws the formatting toolbar for the rich-text editor and sends every tap to the given
 * RichTextEditorState. A single remembered expandedMenu value is shared by all menu anchors, so at
 * most one dropdown is open at a time. The left group scrolls sideways and holds undo, bold,
 * italic and the colour, paragraph and list menus. The right group stays fixed and holds image
 * picking and the More menu. Highlight and enabled states are read from the editor on each
 * recomposition.
 */
package top.role.android.feature.note.editor.richtext

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.outlined.FormatBold
import androidx.compose.material.icons.outlined.FormatItalic
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import top.role.android.feature.note.editor.NoteImagePickButton

@Composable
fun RichTextToolbar(
    editor: RichTextEditorState,
    onAddImage: (Uri) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null means every menu is closed. Each anchor compares this value with its own type, so
    // setting it to List while Color is open closes Color in the same step.
    var expandedMenu by remember { mutableStateOf<RichToolMenuType?>(null) }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this group the width the right group leaves free, and horizontalScroll
        // lets its icons scroll instead of being clipped on narrow screens.
        Row(
            modifier = Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button is enabled only while undoState reports that an undo step exists.
            RichToolIcon(
                icon = Icons.Filled.Undo,
                description = "撤销",
                enabled = editor.field.undoState.canUndo,
                onClick = { editor.undo() },
            )
            // The highlight comes from markActive, so it follows the editor's current mark state
            // rather than remembering past taps.
            RichToolIcon(
                icon = Icons.Outlined.FormatBold,
                description = "加粗",
                selected = editor.markActive(RichInlineMark.Bold),
                onClick = { editor.toggleMark(RichInlineMark.Bold) },
            )
            RichToolIcon(
                icon = Icons.Outlined.FormatItalic,
                description = "斜体",
                selected = editor.markActive(RichInlineMark.Italic),
                onClick = { editor.toggleMark(RichInlineMark.Italic) },
            )
            RichMenuAnchor(
                type = RichToolMenuType.Color,
                icon = Icons.Outlined.Palette,
                description = "颜色与高亮",
                editor = editor,
                expandedMenu = expandedMenu,
                onToggle = { expandedMenu = it },
            )
            Spacer(Modifier.width(8.dp))
            // The paragraph menu is shown as selected only for a line variant that is neither null
            // nor "paragraph". Both of those count as plain text.
            RichMenuAnchor(
                type = RichToolMenuType.Paragraph,
                icon = Icons.Outlined.FormatSize,
                description = "段落格式",
                editor = editor,
                expandedMenu = expandedMenu,
                onToggle = { expandedMenu = it },
                selected = editor.activeLine.variant != null &&
                    editor.activeLine.variant != "paragraph",
            )
            // The list menu is shown as selected whenever the active line has any list value.
            RichMenuAnchor(
                type = RichToolMenuType.List,
                icon = Icons.Outlined.List,
                description = "列表",
                editor = editor,
                expandedMenu = expandedMenu,
                onToggle = { expandedMenu = it },
                selected = editor.activeLine.list != null,
            )
        }
        Spacer(Modifier.width(8.dp))
        // This group sits outside the scrolling row, so the image button and More menu stay
        // visible however far the left group is scrolled.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NoteImagePickButton(onAddImage = onAddImage)
            RichMenuAnchor(
                type = RichToolMenuType.More,
                icon = Icons.Outlined.MoreHoriz,
                description = "更多格式",
                editor = editor,
                expandedMenu = expandedMenu,
                onToggle = { expandedMenu = it },
            )
        }
    }
}

/**
 * Draws a 44dp square button whose rounded background switches to secondaryContainer when
 * selected. The enabled flag is passed straight to IconButton, so a disabled button ignores taps.
 */
@Composable
private fun RichToolIcon(
    icon: ImageVector,
    description: String,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(44.dp)
            .background(
                if (selected) {
                    MaterialTheme.colorScheme.secondaryContainer
                } else {
                    MaterialTheme.colorScheme.surface
                },
                RoundedCornerShape(10.dp),
            ),
        enabled = enabled,
    ) {
        Icon(icon, description)
    }
}

@Composable
private fun RichMenuAnchor(
    type: RichToolMenuType,
    icon: ImageVector,
    description: String,
    editor: RichTextEditorState,
    expandedMenu: RichToolMenuType?,
    onToggle: (RichToolMenuType?) -> Unit,
    selected: Boolean = false,
) {
    // Whether this menu is open comes from the shared state, not from local state, which keeps it
    // in step with the other anchors.
    val expanded = expandedMenu == type
    // The menu is placed in the same Box as its icon, so it is laid out from the icon's top-start
    // corner.
    Box(contentAlignment = Alignment.TopStart) {
        // The icon is highlighted while its menu is open, even when the caller passes selected as
        // false.
        RichToolIcon(
            icon = icon,
            description = description,
            selected = selected || expanded,
            onClick = { onToggle(if (expanded) null else type) },
        )
        // Any dismissal of the menu clears the shared state to null, so no menu remains marked as
        // expanded.
        RichTextToolMenu(
            type = type,
            editor = editor,
            expanded = expanded,
            onDismiss = { onToggle(null) },
        )
    }
}
