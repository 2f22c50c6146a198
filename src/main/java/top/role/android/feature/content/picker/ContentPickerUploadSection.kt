/*
 * The picker's file upload: picks a PDF through the system picker and uploads it with one
 * AssetUploadSession, showing the session's stage. When the upload went through but its
 * confirmation failed, the confirmation can be retried or given up. The finished asset is handed
 * to onUploaded, and every change of the session's busy flag to onBusyChange.
 */
package top.role.android.feature.content.picker

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.role.android.core.asset.AssetUploadOptions
import top.role.android.core.asset.AssetUploadResult
import top.role.android.core.asset.AssetUploadService
import top.role.android.core.asset.AssetUploadStatus

/**
 * Renders the PDF upload button, the session's progress and, after a failed confirmation, the
 * retry and give-up buttons. Everything shown is read from the session's state, and the two
 * callbacks are only called from an effect or a coroutine.
 */
@Composable
fun ContentPickerUploadSection(
    assetUploadService: AssetUploadService,
    enabled: Boolean,
    onBusyChange: (Boolean) -> Unit,
    onUploaded: (AssetUploadResult) -> Unit,
) {
    // The session is created once per assetUploadService and kept across recompositions, so its
    // state and any half-finished confirmation stay with it until the service changes or the
    // section leaves composition.
    val session = remember(assetUploadService) { assetUploadService.createSession() }
    val state by session.state.collectAsState()
    // Coroutines launched here are cancelled when the section leaves composition, which also
    // cancels an upload that is still running.
    val scope = rememberCoroutineScope()
    // Reading the callbacks through updated state lets a finishing upload or the busy effect call
    // the latest lambdas the parent passed, without restarting the effect.
    val currentOnUploaded by rememberUpdatedState(onUploaded)
    val currentOnBusyChange by rememberUpdatedState(onBusyChange)

    // Keyed on the flag alone, so onBusyChange runs once on first composition with the initial
    // value and then once per change, not on every recomposition.
    LaunchedEffect(state.busy) {
        currentOnBusyChange(state.busy)
    }

    // A null uri means the picker was closed without a choice, and nothing starts.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                // The session publishes a failure in its state, which is shown below.
                runCatching {
                    // The same PDF type filters the picker on launch and is given to the session
                    // as the only allowed type.
                    session.upload(uri, AssetUploadOptions(allowedMimes = setOf("application/pdf")))
                }.onSuccess { currentOnUploaded(it) }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled while busy, so a second upload cannot start on the same session before the
            // first one ends.
            OutlinedButton(
                onClick = { launcher.launch("application/pdf") },
                enabled = enabled && !state.busy,
            ) { Text(text = "上传 PDF") }
            if (state.busy) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                // Any busy status other than Preparing and Uploading is shown as confirming.
                Text(
                    text = when (state.status) {
                        AssetUploadStatus.Preparing -> "正在准备…"
                        AssetUploadStatus.Uploading -> "正在上传…"
                        else -> "正在确认…"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        if (state.status == AssetUploadStatus.Error) {
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // The retry and give-up buttons appear only when the session reports that the
            // confirmation can be retried.
            if (state.canRetryFinalize) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(
                        onClick = {
                            scope.launch {
                                // A successful retry hands the asset to onUploaded exactly as a
                                // first upload does; a failure is left to the session's state.
                                runCatching { session.retryFinalize() }.onSuccess { currentOnUploaded(it) }
                            }
                        },
                        enabled = enabled,
                    ) { Text(text = "重试确认") }
                    // Giving up resets the session directly, without launching a coroutine.
                    TextButton(onClick = { session.reset() }, enabled = enabled) { Text(text = "放弃确认") }
                }
            }
        }
    }
}
