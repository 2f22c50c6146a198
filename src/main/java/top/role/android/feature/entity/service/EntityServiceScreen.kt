/*
 * The service requests of one space, from EntityServiceUiState: in "mine" mode the viewer's own
 * requests with a way to file a new one, in "managed" mode the requests to handle. A selected
 * request shows EntityServiceDetailScreen, and filing a request shows EntityServiceCreateScreen;
 * a created request is opened once the view model reports its id. Every action goes to the
 * caller through a callback.
 */
package top.role.android.feature.entity.service

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.asset.AssetUploadService
import top.role.android.feature.content.picker.ContentPickerRepository

/**
 * The when picks the form first, then the detail, then the list. So while creating is true, the
 * form shows even if a request is selected. The creating flag lives here rather than in uiState,
 * and its state is saved across configuration changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EntityServiceScreen(
    uiState: EntityServiceUiState,
    contentPickerRepository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    onReferenceSelected: (EntityServiceReference, EntityServiceReferenceSource) -> Unit,
    onRetry: () -> Unit,
    onOpenDetail: (String) -> Unit,
    onCloseDetail: () -> Unit,
    onRetryDetail: () -> Unit,
    onSubmitService: (
        requestType: String,
        title: String,
        contextSummary: String,
        coreQuestion: String,
        expectedHelp: String,
        references: List<EntityServiceReference>,
    ) -> Unit,
    onConsumeCreatedService: () -> Unit,
    onClearSubmitError: () -> Unit,
    onWithdraw: () -> Unit,
    onMarkInReview: () -> Unit,
    onAccept: () -> Unit,
    onDecline: (String) -> Unit,
    onCloseService: (EntityServiceReference?, String) -> Unit,
    onClearActionError: () -> Unit,
    onBack: () -> Unit,
) {
    var creating by rememberSaveable { mutableStateOf(false) }

    // A request just filed leaves the form and opens its detail, once.
    LaunchedEffect(uiState.createdServiceId) {
        // A null id does nothing, so the first composition runs no step. When an id arrives, the
        // form closes, the id is handed back through onConsumeCreatedService, and only then is its
        // detail opened.
        uiState.createdServiceId?.let { id ->
            creating = false
            onConsumeCreatedService()
            onOpenDetail(id)
        }
    }

    when {
        creating -> {
            // Closing the form also clears the submit error, so opening it again starts without
            // the old message.
            val closeForm = {
                creating = false
                onClearSubmitError()
            }
            // While a submit runs, this handler is off, so back is not caught here and the form is
            // not closed mid-submit.
            BackHandler(enabled = !uiState.isSubmitting, onBack = closeForm)
            // The form reports its fields as subject, detail, context and expectation. Here
            // context becomes contextSummary, detail becomes coreQuestion, and subject becomes the
            // title.
            EntityServiceCreateScreen(
                pickerRepository = contentPickerRepository,
                assetUploadService = assetUploadService,
                isSubmitting = uiState.isSubmitting,
                errorMessage = uiState.submitError,
                onSubmit = { requestType, subject, detail, context, expectation, refs ->
                    onSubmitService(requestType, subject, context, detail, expectation, refs)
                },
                onBack = closeForm,
            )
        }

        // The detail is wired to onCloseDetail and onRetryDetail rather than the list's onBack and
        // onRetry, so back from a detail returns to the list.
        uiState.selectedServiceId != null -> EntityServiceDetailScreen(
            uiState = uiState,
            contentPickerRepository = contentPickerRepository,
            assetUploadService = assetUploadService,
            onReferenceSelected = onReferenceSelected,
            onBack = onCloseDetail,
            onRetry = onRetryDetail,
            onWithdraw = onWithdraw,
            onMarkInReview = onMarkInReview,
            onAccept = onAccept,
            onDecline = onDecline,
            onCloseService = onCloseService,
            onClearActionError = onClearActionError,
        )

        else -> EntityServiceList(
            uiState = uiState,
            onRetry = onRetry,
            onOpenDetail = onOpenDetail,
            onCreate = { creating = true },
            onBack = onBack,
        )
    }
}

/**
 * Full-screen spinner, error and empty states show only while the list is empty. Once requests
 * exist, they stay on screen during reloads and errors.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EntityServiceList(
    uiState: EntityServiceUiState,
    onRetry: () -> Unit,
    onOpenDetail: (String) -> Unit,
    onCreate: () -> Unit,
    onBack: () -> Unit,
) {
    // Any mode other than "managed" is shown as the viewer's own requests.
    val managed = uiState.mode == "managed"
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (managed) "服务请求管理" else "我的服务请求") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            actions = {
                if (!managed) {
                    // Filing a new request is offered only outside managed mode. It sets creating
                    // in EntityServiceScreen.
                    TextButton(onClick = onCreate) { Text("申请帮助") }
                }
            },
        )
    }) { innerPadding ->
        when {
            // A reload with items already loaded keeps the list instead of this spinner.
            uiState.isLoading && uiState.services.isEmpty() -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }

            // The error replaces the screen only when there is nothing to show. Otherwise it
            // becomes the first row of the list.
            uiState.errorMessage != null && uiState.services.isEmpty() -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The error is shown in the variant colour here, while the in-list error below
                // uses the error colour.
                Text(uiState.errorMessage, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Button(onClick = onRetry, modifier = Modifier.padding(top = 16.dp)) { Text("重试") }
            }

            // The empty-state text is reached only when nothing is loading and there is no error.
            uiState.services.isEmpty() -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { Text("暂无服务请求", color = MaterialTheme.colorScheme.onSurfaceVariant) }

            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // With items present, an error gets its own row keyed "error" above the requests.
                uiState.errorMessage?.let { message ->
                    item(key = "error") {
                        Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Rows are keyed by id, so ids must be unique within services. A repeated id makes
                // LazyColumn throw.
                items(uiState.services, key = { it.id }) { service ->
                    EntityServiceCard(service = service, onClick = { onOpenDetail(service.id) })
                }
            }
        }
    }
}

/**
 * A tap on any part of the card opens the detail through onClick.
 */
@Composable
private fun EntityServiceCard(service: EntityServiceItem, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Both the title and the description are cut to two lines with an ellipsis, so every
            // card stays short.
            Text(service.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(
                service.coreQuestion,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Any null label or a missing requester name is left out before joining with " · ".
            // This matches the meta line on the detail screen.
            Text(
                listOfNotNull(
                    EntityServiceTypes.label(service.requestType),
                    EntityServiceStatuses.label(service.status),
                    service.requester?.displayName,
                ).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
