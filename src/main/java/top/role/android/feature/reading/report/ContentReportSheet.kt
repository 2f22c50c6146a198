/*
 * Shows a modal bottom sheet where the user picks one MobileReportReason and may add a note, then
 * hands both to onSubmit. The chosen reason and the note text live in local remembered state. The
 * caller supplies submitting and errorMessage, so it must run the request, set submitting while it
 * is in flight, and pass any failure text back. While submitting is true, every input is disabled
 * and dismiss requests are ignored.
 */
package top.role.android.feature.reading.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContentReportSheet(
    submitting: Boolean,
    errorMessage: String?,
    onSubmit: (MobileReportReason, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    var selectedReason by remember { mutableStateOf<MobileReportReason?>(null) }
    var noteText by remember { mutableStateOf("") }
    // Submitting needs a chosen reason, no request already in flight, and a trimmed note of at
    // most 1000 characters, which matches the input cap.
    val canSubmit = selectedReason != null && !submitting && noteText.trim().length <= 1000
    // Swipes and outside taps are ignored while submitting, so the sheet cannot close in the
    // middle of a request.
    val currentSubmitting by rememberUpdatedState(submitting)
    val sheetState = rememberModalBottomSheetState(
        confirmValueChange = { value -> value != SheetValue.Hidden || !currentSubmitting },
    )
    ModalBottomSheet(sheetState = sheetState, onDismissRequest = {
        if (!submitting) {
            onDismiss()
        }
    }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("举报内容", style = MaterialTheme.typography.titleLarge)
            Text("请选择举报原因", style = MaterialTheme.typography.titleMedium)
            // Builds one row per enum constant, in declaration order. The whole row is clickable,
            // so tapping the label selects the reason just like the radio button does. Both paths
            // are blocked while submitting.
            MobileReportReason.entries.forEach { reason ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !submitting) { selectedReason = reason }
                        .padding(vertical = 2.dp),
                ) {
                    RadioButton(
                        selected = selectedReason == reason,
                        onClick = { if (!submitting) selectedReason = reason },
                    )
                    Text(reason.title, style = MaterialTheme.typography.bodyLarge)
                }
            }
            Text("补充说明（选填）", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = noteText,
                onValueChange = { value ->
                    if (value.length <= 1000) {
                        noteText = value
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !submitting,
                placeholder = { Text("请尽量描述由原文产生问题的片段或理由") },
                maxLines = 6,
                minLines = 4,
            )
            // The counter shows the trimmed length, so "  ab  " displays 2/1000 even though 6 raw
            // characters count toward the input cap.
            Text(
                text = "${noteText.trim().length}/1000",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                textAlign = androidx.compose.ui.text.style.TextAlign.End,
            )
            Text(
                "补充说明为选填，请勿填写敏感个人信息。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The error line appears only while errorMessage is non-null. The sheet never clears
            // it itself.
            errorMessage?.let { value ->
                Text(
                    text = value,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Button(
                onClick = {
                    selectedReason?.let { reason ->
                        onSubmit(
                            reason,
                            noteText.trim().takeIf { it.isNotEmpty() },
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSubmit,
            ) {
                // While submitting, a spinner appears before the label inside the disabled button.
                if (submitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(end = 8.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                }
                Text("提交举报")
            }
        }
    }
}
