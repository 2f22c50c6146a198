/*
 * Shows a near-full-screen modal around ContentPickerPanel and sends the chosen items to
 * onConfirm. The dialog keeps the working selection and an upload flag in remembered state, and
 * the panel writes both through callbacks. While the upload flag is true, back press, taps
 * outside, cancel and confirm are all blocked, so the dialog cannot close in the middle of an
 * upload.
 */
package top.role.android.feature.content.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import top.role.android.core.asset.AssetUploadService

@Composable
fun ContentPickerDialog(
    repository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    multiple: Boolean,
    initialSelected: List<ContentSelection> = emptyList(),
    onDismiss: () -> Unit,
    onConfirm: (List<ContentSelection>) -> Unit,
) {
    // initialSelected only seeds this state on first composition; because remember has no key,
    // later changes to the parameter are ignored.
    var selected by remember { mutableStateOf(initialSelected) }
    var isUploading by remember { mutableStateOf(false) }
    // The lambda is remembered per onDismiss but reads isUploading each time it is called, so it
    // always sees the current flag rather than the value from first composition.
    val dismissDialog = remember(onDismiss) { { if (!isUploading) onDismiss() } }
    Dialog(
        onDismissRequest = dismissDialog,
        properties = DialogProperties(
            dismissOnBackPress = !isUploading,
            dismissOnClickOutside = !isUploading,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .fillMaxHeight(0.82f)
                .imePadding(),
            shape = MaterialTheme.shapes.extraLarge,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
            ) {
                Text(text = if (multiple) "添加参考内容" else "选择内容", style = MaterialTheme.typography.titleLarge)
                // weight(1f) gives the panel whatever height is left between the title and the
                // button row, and the panel scrolls inside that space.
                Box(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    // Both callbacks are remembered without keys because they only write dialog
                    // state.
                    ContentPickerPanel(
                        repository = repository,
                        assetUploadService = assetUploadService,
                        multiSelect = multiple,
                        selected = selected,
                        onSelectedChange = remember { { selected = it } },
                        onUploadBusyChange = remember { { isUploading = it } },
                    )
                }
                HorizontalDivider()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End,
                ) {
                    // Cancel calls onDismiss directly, so the enabled flag is the only thing that
                    // stops it during an upload.
                    TextButton(onClick = onDismiss, enabled = !isUploading) { Text("取消") }
                    // In single mode confirm needs exactly one item, so a selection of 0 or 2
                    // disables it. In multiple mode an empty list can still be confirmed.
                    val canConfirm = !isUploading && (multiple || selected.size == 1)
                    // selected is read through its state object when the button is clicked, so
                    // onConfirm gets the latest list.
                    val confirm = remember(onConfirm) { { onConfirm(selected) } }
                    Button(
                        onClick = confirm,
                        enabled = canConfirm,
                    ) { Text("确定") }
                }
            }
        }
    }
}
