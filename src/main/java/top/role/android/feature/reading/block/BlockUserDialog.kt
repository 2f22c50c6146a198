/*
 * Renders the block controls for a reading screen: a row that pairs an author label with a block
 * button, and a dialog that asks for confirmation before blocking. The row holds no state and
 * takes every flag from its caller, who also decides when the dialog is shown. The dialog keeps
 * only its own reason text and returns the target id through onConfirm. Closing it is left to the
 * caller's callbacks.
 */
package top.role.android.feature.reading.block

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun BlockActionRow(
    authorLabel: String?,
    isBlocked: Boolean,
    isCheckingBlockStatus: Boolean,
    isBlocking: Boolean,
    onBlockClick: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // A null or blank label falls back to a divider. Both get weight 1, so the button always
        // sits at the end of the row.
        if (!authorLabel.isNullOrBlank()) {
            Text(
                text = authorLabel,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
        } else {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
                modifier = Modifier.weight(1f),
            )
        }
        // While the status check runs, the spinner replaces the button entirely, so no click can
        // fire before isBlocked is known.
        if (isCheckingBlockStatus) {
            Box(modifier = Modifier.padding(horizontal = 8.dp)) {
                CircularProgressIndicator(
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(14.dp),
                )
            }
        } else {
            TextButton(
                onClick = onBlockClick,
                enabled = !isBlocked && !isBlocking,
            ) {
                Icon(
                    Icons.Default.Block,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.size(14.dp),
                )
                Text(
                    text = if (isBlocked) "已屏蔽" else "屏蔽用户",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (isBlocked) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
        }
    }
}

@Composable
internal fun BlockUserDialog(
    targetUserId: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The text is held in remember, so it survives recomposition but starts empty each time the
    // dialog enters composition.
    var reason by remember { mutableStateOf("") }
    val maxLength = 200

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("屏蔽该用户？") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "屏蔽后，你将看不到对方的书籍和内容，对方也无法看到你的内容。此操作可以撤销。",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = {
                        if (it.length <= maxLength) {
                            reason = it
                        }
                    },
                    label = { Text("屏蔽原因（可选）") },
                    placeholder = { Text("记录屏蔽原因，方便日后管理") },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The counter reads like "37/200". Because the guard above caps the text, the
                // first number never exceeds the second.
                Text(
                    text = "${reason.length}/$maxLength",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(targetUserId) },
            ) {
                Text(
                    "确认屏蔽",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Medium,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
    )
}
