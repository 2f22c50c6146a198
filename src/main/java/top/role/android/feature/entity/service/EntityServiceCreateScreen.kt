/*
 * Builds a help-request form and hands the finished request to the caller through onSubmit; the
 * screen never sends anything itself. The caller owns the submission lifecycle and feeds it back
 * through isSubmitting and errorMessage, which lock the inputs and show the failure text. The
 * request type and the four text fields use rememberSaveable, so they survive configuration
 * changes. The attachment list and the menu and picker flags use plain remember, so they reset
 * when the screen is recreated. The picker dialog edits the attachment list and replaces it on
 * confirm, and submit converts that list into service references.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.asset.AssetUploadService
import top.role.android.feature.content.picker.ContentPickerDialog
import top.role.android.feature.content.picker.ContentPickerRepository
import top.role.android.feature.content.picker.ContentSelection

/**
 * Stateless toward the caller. Every draft value lives here, and only onSubmit and onBack report
 * out. The caller must flip isSubmitting to true while a request is in flight, or the form stays
 * editable and the submit button can fire again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntityServiceCreateScreen(
    pickerRepository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    isSubmitting: Boolean,
    errorMessage: String?,
    onSubmit: (requestType: String, subject: String, detail: String, context: String, expectation: String, refs: List<EntityServiceReference>) -> Unit,
    onBack: () -> Unit,
) {
    // Starts at the first entry of types, so the button always shows a label from the menu list.
    var requestType by rememberSaveable { mutableStateOf("advice") }
    var subject by rememberSaveable { mutableStateOf("") }
    var detail by rememberSaveable { mutableStateOf("") }
    var context by rememberSaveable { mutableStateOf("") }
    var expectation by rememberSaveable { mutableStateOf("") }
    var typeMenuExpanded by remember { mutableStateOf(false) }
    // Rebuilt on every recomposition; this order is the order of the dropdown items.
    val types = listOf("advice", "feedback", "support", "collaboration", "other")
    // A snapshot state list, so adding or removing an entry recomposes the rows below it.
    val selected = remember { mutableStateListOf<ContentSelection>() }
    var pickerOpen by remember { mutableStateOf(false) }
    // All four texts must be non-blank, so a subject of "  " keeps the button disabled. The type
    // and the attachments are never required, and any submission in flight also disables it.
    val canSubmit = subject.isNotBlank() && detail.isNotBlank() &&
        context.isNotBlank() && expectation.isNotBlank() && !isSubmitting

    // Back is disabled while submitting. In the column below, innerPadding and imePadding come
    // before verticalScroll, so the scroll area shrinks above the keyboard. The inner padding
    // after it pads the scrolled content itself.
    Scaffold(topBar = {
        TopAppBar(title = { Text("申请帮助") },
            navigationIcon = { IconButton(onClick = onBack, enabled = !isSubmitting) { Icon(Icons.Default.ArrowBack, "返回") } })
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("请清楚描述你的问题与期望获得的帮助。", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

            // 请求类型
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("请求类型", style = MaterialTheme.typography.labelLarge)
                Box {
                    // Shows the label of the current type, not its raw key.
                    OutlinedButton(onClick = { typeMenuExpanded = true }, enabled = !isSubmitting) {
                        Text(EntityServiceTypes.label(requestType))
                    }
                    // Tapping outside the menu only closes it and leaves requestType unchanged.
                    DropdownMenu(expanded = typeMenuExpanded, onDismissRequest = { typeMenuExpanded = false }) {
                        // Picking an item stores the raw key and closes the menu in the same
                        // click.
                        types.forEach { type ->
                            DropdownMenuItem(
                                text = { Text(EntityServiceTypes.label(type)) },
                                onClick = { requestType = type; typeMenuExpanded = false },
                            )
                        }
                    }
                }
            }

            // Values are kept and submitted untrimmed. Only the emptiness check in canSubmit looks
            // past whitespace.
            OutlinedTextField(value = subject, onValueChange = { subject = it }, label = { Text("问题主题") },
                placeholder = { Text("一句话说明你的问题") }, enabled = !isSubmitting, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = detail, onValueChange = { detail = it }, label = { Text("详细描述") },
                placeholder = { Text("描述问题、目标与期望") }, enabled = !isSubmitting, minLines = 3, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = context, onValueChange = { context = it }, label = { Text("前情 / 背景") },
                placeholder = { Text("补充问题发生前后的背景或情况") }, enabled = !isSubmitting, minLines = 3, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = expectation, onValueChange = { expectation = it }, label = { Text("期望得到的帮助") },
                placeholder = { Text("希望运营方如何帮助你") }, enabled = !isSubmitting, minLines = 3, modifier = Modifier.fillMaxWidth())

            // 参考内容附件（可选，context 域）
            HorizontalDivider()
            Text("参考内容（可选）", style = MaterialTheme.typography.titleSmall)
            // Opens the picker dialog rendered at the end of the column.
            OutlinedButton(onClick = { pickerOpen = true }, enabled = !isSubmitting) {
                Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp)); Text("添加参考内容")
            }
            // Rows follow selection order. Remove deletes the first entry equal to ref.
            selected.forEach { ref ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // A blank title shows a placeholder, and the stored title itself stays
                    // unchanged.
                    Text(ref.title.ifBlank { "无标题" }, modifier = Modifier.weight(1f), maxLines = 1)
                    TextButton(onClick = { selected.remove(ref) }, enabled = !isSubmitting) { Text("移除") }
                }
            }

            // A null or blank message shows nothing. Any other message stays visible until the
            // caller changes errorMessage.
            if (!errorMessage.isNullOrBlank()) {
                Text(errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            // Each selection is converted with the same fixed "context" argument, in list order,
            // at the moment of the click.
            Button(
                onClick = {
                    onSubmit(requestType, subject, detail, context, expectation,
                        selected.map { it.toServiceRef("context") })
                },
                enabled = canSubmit,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While submitting, a spinner replaces the label, and canSubmit also keeps the
                // button disabled.
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text("提交请求")
                }
            }
            // Bottom room so the last control isn't flush with the screen edge when scrolled to
            // the end.
            Spacer(Modifier.height(24.dp))

            // preselected receives a copy made by toList, so the dialog starts from a snapshot.
            // Confirm clears the list and adds the chosen items, replacing the selection instead
            // of appending. Dismiss leaves the selection as it was.
            if (pickerOpen) {
                ContentPickerDialog(
                    repository = pickerRepository, assetUploadService = assetUploadService, multiple = true, initialSelected = selected.toList(),
                    onDismiss = { pickerOpen = false },
                    onConfirm = { chosen -> selected.clear(); selected.addAll(chosen); pickerOpen = false },
                )
            }
        }
    }
}
