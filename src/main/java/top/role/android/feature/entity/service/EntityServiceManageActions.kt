/*
 * Renders moderation controls for one service request and shows each control only when the
 * request's status allows it: mark-in-review needs status "open", while accept and decline follow
 * EntityServiceStatuses. Accept and decline do not act at once. They set a saveable pendingAction
 * that opens a confirmation dialog, and only that dialog's confirm button calls onAccept or
 * onDecline. The caller does the actual work and reports it through isRunning, which disables
 * every button and blocks dialog dismissal while true.
 */
package top.role.android.feature.entity.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun EntityServiceManageActions(
    service: EntityServiceItem,
    isRunning: Boolean,
    onMarkInReview: () -> Unit,
    onAccept: () -> Unit,
    onDecline: (String?) -> Unit,
) {
    // Keyed on service.id, so an open dialog survives recreation but resets when a different
    // service is shown. Null means no dialog, and "accept" or "decline" selects which dialog the
    // when below renders.
    var pendingAction by rememberSaveable(service.id) { mutableStateOf<String?>(null) }
    // Also keyed on service.id, and cleared each time the decline button is pressed, so text typed
    // for an earlier, cancelled decline does not carry over.
    var declineReason by rememberSaveable(service.id) { mutableStateOf("") }
    val canMarkInReview = service.status == "open"
    val canAccept = EntityServiceStatuses.canAccept(service.status)
    val canDecline = EntityServiceStatuses.canDecline(service.status)
    // A null incentive counts as 0.0, so only a strictly positive amount blocks accepting here.
    // For example, null or 0.0 leaves accept enabled, while 5.0 disables it.
    val hasIncentive = (service.incentiveC ?: 0.0) > 0.0

    // The action panel is hidden when no action applies, but an open dialog stays shown.
    if (canMarkInReview || canAccept || canDecline) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("管理操作", style = MaterialTheme.typography.titleSmall)
            // Explains why the accept button below is shown but disabled.
            if (canAccept && hasIncentive) {
                Text(
                    "此请求包含 Credits 激励，暂请通过 Web 管理端处理受理。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Each button in this row gets weight 1f, so a lone button fills the width and two
            // buttons split it evenly.
            if (canMarkInReview || canAccept) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (canMarkInReview) {
                        // Fires onMarkInReview directly, with no confirmation step.
                        OutlinedButton(
                            onClick = onMarkInReview,
                            enabled = !isRunning,
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("标记审阅中")
                        }
                    }
                    if (canAccept) {
                        Button(
                            onClick = { pendingAction = "accept" },
                            enabled = !isRunning && !hasIncentive,
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("受理")
                        }
                    }
                }
            }
            if (canDecline) {
                OutlinedButton(
                    onClick = {
                        declineReason = ""
                        pendingAction = "decline"
                    },
                    enabled = !isRunning,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("拒绝")
                }
            }
        }
    }
    when (pendingAction) {
        "accept" -> {
            AlertDialog(
                onDismissRequest = { if (!isRunning) pendingAction = null },
                title = { Text("受理该服务请求？") },
                text = { Text("受理后该请求将分配给你处理。") },
                confirmButton = {
                    TextButton(
                        enabled = !isRunning,
                        onClick = {
                            pendingAction = null
                            onAccept()
                        },
                    ) { Text("确认受理") }
                },
                dismissButton = {
                    TextButton(enabled = !isRunning, onClick = { pendingAction = null }) { Text("取消") }
                },
            )
        }

        "decline" -> {
            AlertDialog(
                onDismissRequest = { if (!isRunning) pendingAction = null },
                title = { Text("拒绝该服务请求？") },
                text = {
                    OutlinedTextField(
                        value = declineReason,
                        onValueChange = { declineReason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("拒绝原因（可选）") },
                        minLines = 3,
                    )
                },
                confirmButton = {
                    TextButton(
                        enabled = !isRunning,
                        onClick = {
                            pendingAction = null
                            onDecline(declineReason)
                        },
                    ) { Text("确认拒绝") }
                },
                dismissButton = {
                    TextButton(enabled = !isRunning, onClick = { pendingAction = null }) { Text("取消") }
                },
            )
        }
    }
}
