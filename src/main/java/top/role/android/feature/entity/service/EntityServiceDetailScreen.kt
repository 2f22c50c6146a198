/*
 * Shows the selected service request from EntityServiceUiState: its fields, its references and,
 * once answered, the reply and its deliverable. A requester may withdraw an open request after a
 * confirmation; in managed mode the manage actions and the reply panel (which closes the request)
 * are offered. References open through onReferenceSelected with their source. Loading, errors
 * and the running action come from the view model's state; only the draft reply lives here.
 */
package top.role.android.feature.entity.service

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.asset.AssetUploadService
import top.role.android.feature.content.picker.ContentPickerRepository
import top.role.android.feature.content.picker.ContentSelection

/**
 * The when checks detail first, so a reload that starts while a detail is already shown keeps the
 * content instead of the spinner. Only the draft state inside the content is held in this
 * composable tree. Everything else, including the running action and its error, comes from
 * uiState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EntityServiceDetailScreen(
    uiState: EntityServiceUiState,
    contentPickerRepository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    onReferenceSelected: (EntityServiceReference, EntityServiceReferenceSource) -> Unit,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onWithdraw: () -> Unit,
    onMarkInReview: () -> Unit,
    onAccept: () -> Unit,
    onDecline: (String) -> Unit,
    onCloseService: (EntityServiceReference?, String) -> Unit,
    onClearActionError: () -> Unit,
) {
    // System back and the toolbar arrow both call onBack, so both leave the detail the same way.
    BackHandler(onBack = onBack)
    val detail = uiState.serviceDetail
    Scaffold(topBar = {
        TopAppBar(
            title = ComposableSingletonsEntityServiceDetailScreen.requestDetailTitle,
            navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsEntityServiceDetailScreen.backIcon) },
        )
    }) { innerPadding ->
        when {
            // The spinner shows only for a load with nothing to show yet.
            detail == null && uiState.isDetailLoading -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }

            // This branch is reached when no detail exists and no detail load is running.
            detail == null -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With no error text in the state, a fixed not-found message is shown instead.
                Text(
                    uiState.detailErrorMessage ?: "请求不存在或不可访问",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Retry only calls onRetry. Which branch shows next depends on how isDetailLoading
                // and serviceDetail change in the state.
                Button(onClick = onRetry, modifier = Modifier.padding(top = 16.dp), content = ComposableSingletonsEntityServiceDetailScreen.retryText)
            }

            else -> EntityServiceDetailContent(
                service = detail,
                uiState = uiState,
                contentPickerRepository = contentPickerRepository,
                assetUploadService = assetUploadService,
                onReferenceSelected = onReferenceSelected,
                onWithdraw = onWithdraw,
                onMarkInReview = onMarkInReview,
                onAccept = onAccept,
                onDecline = onDecline,
                onCloseService = onCloseService,
                onClearActionError = onClearActionError,
                modifier = Modifier.padding(innerPadding),
            )
        }
    }
}

/**
 * The four local values are keyed on service.id, so opening another request starts with no draft,
 * no chosen result, no upload flag and a closed dialog.
 */
@Composable
private fun EntityServiceDetailContent(
    service: EntityServiceItem,
    uiState: EntityServiceUiState,
    contentPickerRepository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    onReferenceSelected: (EntityServiceReference, EntityServiceReferenceSource) -> Unit,
    onWithdraw: () -> Unit,
    onMarkInReview: () -> Unit,
    onAccept: () -> Unit,
    onDecline: (String) -> Unit,
    onCloseService: (EntityServiceReference?, String) -> Unit,
    onClearActionError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This flag is saveable, so an open withdraw dialog is still open after a configuration
    // change.
    var confirmWithdraw by rememberSaveable(service.id) { mutableStateOf(false) }
    // The draft note is also saveable, so text typed in the reply panel survives a configuration
    // change.
    var responseNote by rememberSaveable(service.id) { mutableStateOf("") }
    // The chosen result and the upload flag use plain remember. Unlike the note and the dialog
    // flag, they are lost on a configuration change.
    var selectedResult by remember(service.id) { mutableStateOf<ContentSelection?>(null) }
    // The reply panel sets this flag through onUploadBusyChange. While it is true, the submit
    // button stays disabled.
    var uploadBusy by remember(service.id) { mutableStateOf(false) }
    val isRunning = uiState.isActionRunning
    // Any mode other than "managed" hides both the manage actions and the reply panel.
    val managed = uiState.mode == "managed"

    // imePadding shrinks the scrolling area by the keyboard's height, so the reply panel at the
    // bottom can still be scrolled into view while typing.
    Column(
        modifier = modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(service.title, style = MaterialTheme.typography.titleLarge)
        // Null parts are dropped before joining. A request with no requester shows only type and
        // status, as "type · status".
        Text(
            listOfNotNull(
                EntityServiceTypes.label(service.requestType),
                EntityServiceStatuses.label(service.status),
                service.requester?.displayName,
            ).joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Each of the three fields is always shown, label included, even when its value is blank.
        DetailField("前情 / 背景", service.contextSummary)
        DetailField("详细描述", service.coreQuestion)
        DetailField("期望得到的帮助", service.expectedHelp)

        // A null reference list is treated as empty, and then the whole section with its divider
        // is hidden.
        val references = service.references.orEmpty()
        if (references.isNotEmpty()) {
            HorizontalDivider()
            Text("参考内容", style = MaterialTheme.typography.titleSmall)
            // Each reference opens with source REFERENCE, while the result reference below uses
            // RESULT, so the caller can tell the two apart.
            references.forEach { ref ->
                ReferenceRow(ref) { onReferenceSelected(ref, EntityServiceReferenceSource.REFERENCE) }
            }
        }

        // The reply section shows when any one of the note, the result reference or a non-blank
        // link is present. Each part inside is then checked on its own.
        if (!service.responseNote.isNullOrBlank() || service.resultRef != null || !service.resultLink.isNullOrBlank()) {
            HorizontalDivider()
            Text("回复", style = MaterialTheme.typography.titleSmall)
            service.responseNote?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            service.resultRef?.let { ref ->
                ReferenceRow(ref) { onReferenceSelected(ref, EntityServiceReferenceSource.RESULT) }
            }
            service.resultLink?.takeIf { it.isNotBlank() }?.let {
                // The link's label is shown when it is non-blank. Otherwise the raw link text is
                // shown.
                Text(service.resultLinkLabel?.takeIf { label -> label.isNotBlank() } ?: it, color = MaterialTheme.colorScheme.primary)
            }
        }

        // An action error stays on screen until the view model clears actionErrorMessage.
        uiState.actionErrorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                // The dismiss button only calls onClearActionError. The row goes away when the
                // state no longer carries the message.
                TextButton(onClick = onClearActionError) { Text("知道了") }
            }
        }

        // isRequester is nullable, and null counts as not the requester. Whether the status still
        // allows a withdraw is left to EntityServiceStatuses.canWithdraw.
        if (service.isRequester == true && EntityServiceStatuses.canWithdraw(service.status)) {
            // The button opens the confirm dialog instead of withdrawing at once. It is disabled
            // while any action runs.
            OutlinedButton(
                onClick = { confirmWithdraw = true },
                enabled = !isRunning,
                modifier = Modifier.fillMaxWidth(),
            ) { ComposableSingletonsEntityServiceDetailScreen.revokeRequestText() }
        }

        // The manage actions show for every status in managed mode. Only the reply panel depends
        // on canClose.
        if (managed) {
            HorizontalDivider()
            // The manage actions may report a null decline reason. It reaches onDecline as an
            // empty string.
            EntityServiceManageActions(
                service = service,
                isRunning = isRunning,
                onMarkInReview = onMarkInReview,
                onAccept = onAccept,
                onDecline = { onDecline(it.orEmpty()) },
            )
            // The reply panel and the submit button appear only while the status still allows the
            // request to be closed.
            if (EntityServiceStatuses.canClose(service.status)) {
                HorizontalDivider()
                // The panel does the picking and uploading, but the note, the chosen result and
                // the busy flag live here. The panel reports them back through the three change
                // callbacks.
                EntityServiceReplyPanel(
                    repository = contentPickerRepository,
                    assetUploadService = assetUploadService,
                    responseNote = responseNote,
                    onResponseNoteChange = { responseNote = it },
                    selectedResult = selectedResult,
                    onSelectedResultChange = { selectedResult = it },
                    enabled = !isRunning,
                    onUploadBusyChange = { uploadBusy = it },
                )
                // Submitting sends the chosen result, turned by toServiceRef with the tag
                // "result", or null when none is chosen, together with the note as typed. The
                // button stays disabled while an action runs or an upload is busy.
                Button(
                    onClick = { onCloseService(selectedResult?.toServiceRef("result"), responseNote) },
                    enabled = !isRunning && !uploadBusy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While an action runs, a small spinner takes the place of the label inside
                    // the disabled button.
                    if (isRunning) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text("提交回复")
                    }
                }
            }
        }
        // The spacer adds room under the last item so it can be scrolled clear of the bottom edge.
        Spacer(Modifier.height(24.dp))
    }

    // The dialog sits outside the scrolling column, so the scroll position does not affect it.
    if (confirmWithdraw) {
        // Confirm clears the flag before calling onWithdraw, so the dialog closes whatever the
        // call does. Dismissing or cancelling only clears the flag.
        AlertDialog(
            onDismissRequest = { confirmWithdraw = false },
            title = ComposableSingletonsEntityServiceDetailScreen.revokeRequestText,
            text = ComposableSingletonsEntityServiceDetailScreen.revokeConfirmText,
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmWithdraw = false
                        onWithdraw()
                    },
                    content = ComposableSingletonsEntityServiceDetailScreen.confirmRevokeText,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmWithdraw = false }, content = ComposableSingletonsEntityServiceDetailScreen.cancelText)
            },
        )
    }
}

/**
 * The label is always shown, and an empty value still takes up a line.
 */
@Composable
private fun DetailField(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun ReferenceRow(reference: EntityServiceReference, onClick: () -> Unit) {
    // The text is the label if it is non-blank, otherwise the url if it is not null, otherwise a
    // fixed placeholder. A blank but non-null url is used as it is. The row is cut to one line.
    Text(
        text = reference.label?.takeIf { it.isNotBlank() } ?: reference.url ?: "无标题",
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyMedium,
        maxLines = 1,
    )
}
