/*
 * Renders the reply form for a service request: a multi-line note field and an optional single
 * deliverable chosen through ContentPickerPanel, followed by a hint. All state is hoisted, so the
 * caller owns the note and the selection and receives every change through the callbacks.
 * `enabled` switches both inputs on or off together.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.asset.AssetUploadService
import top.role.android.feature.content.picker.ContentPickerPanel
import top.role.android.feature.content.picker.ContentPickerRepository
import top.role.android.feature.content.picker.ContentSelection

/**
 * onUploadBusyChange is passed unchanged to the picker so the caller hears when an upload starts
 * or stops; the default ignores it.
 */
@Composable
fun EntityServiceReplyPanel(
    repository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    responseNote: String,
    onResponseNoteChange: (String) -> Unit,
    selectedResult: ContentSelection?,
    onSelectedResultChange: (ContentSelection?) -> Unit,
    enabled: Boolean,
    onUploadBusyChange: (Boolean) -> Unit = {},
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "回复请求",
            style = MaterialTheme.typography.titleMedium,
        )
        // The field shows four to eight visible lines, and longer text scrolls inside it, because
        // maxLines limits height, not length.
        OutlinedTextField(
            value = responseNote,
            onValueChange = onResponseNoteChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            label = { Text("回复请求") },
            placeholder = { Text("回复请求") },
            maxLines = 8,
            minLines = 4,
        )

        HorizontalDivider()

        // The picker works on lists, so listOfNotNull turns a null selection into an empty list,
        // and firstOrNull turns an emptied list back into null.
        Text(
            text = "交付内容（可选）",
            style = MaterialTheme.typography.titleSmall,
        )
        // Single-selection picker: the chosen item is exposed as the first of the selected list
        ContentPickerPanel(
            repository = repository,
            assetUploadService = assetUploadService,
            multiSelect = false,
            selected = listOfNotNull(selectedResult),
            onSelectedChange = { selected -> onSelectedResultChange(selected.firstOrNull()) },
            enabled = enabled,
            onUploadBusyChange = onUploadBusyChange,
        )

        // The hint only states the rule. Nothing here checks that a note or a selection is
        // present, so the caller has to enforce it.
        Text(
            text = "回复说明和交付内容至少提供一项。提交后将完成并关闭本次服务请求。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
