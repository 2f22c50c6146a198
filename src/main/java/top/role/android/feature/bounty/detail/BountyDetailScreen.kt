/*
 * Shows one bounty's details inside an authentication wrapper, choosing between a spinner, the
 * detail body or an error panel from the view model's UI state. BountyDetailScreen collects that
 * state and routes it to the private composables. All actions go out through the caller's
 * callbacks: taking the bounty, retrying, the auth callbacks and opening the web version. The take
 * button's enabled flag and its label are derived from the same bounty fields, so the two must be
 * changed together.
 */
package top.role.android.feature.bounty.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.role.android.core.auth.AuthState
import top.role.android.core.model.bounty.MobileBountyDetail
import top.role.android.feature.bounty.bountyKindLabel
import top.role.android.ui.auth.AuthStatusContent

/** Bounty detail behind the auth gate; submissions and management are done on the web. */
@Composable
fun BountyDetailScreen(
    viewModel: BountyDetailViewModel,
    authState: AuthState,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onRetry: () -> Unit,
    onTake: () -> Unit,
    onOpenWeb: () -> Unit,
) {
    // The delegated read recomposes the screen on every new state, and collection pauses while the
    // lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The when-block is passed as this wrapper's content lambda together with the auth callbacks.
    // onRetryAuth is kept separate from onRetry, which reloads the bounty itself.
    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn,
    ) {
        when {
            // Branch order matters. The spinner shows only while loading with no bounty yet, so a
            // reload keeps the current details on screen. Only the case of no bounty and not
            // loading reaches the error panel.
            uiState.loading && uiState.bounty == null ->
                BountyDetailLoading()
            uiState.bounty != null -> {
                val bounty = uiState.bounty!!
                BountyDetailContent(
                    bounty = bounty,
                    taking = uiState.taking,
                    takeMessage = uiState.takeMessage,
                    errorMessage = uiState.errorMessage,
                    onTake = onTake,
                    onOpenWeb = onOpenWeb,
                )
            }
            else -> BountyDetailError(
                message = uiState.errorMessage ?: "任务不可用",
                onRetry = onRetry,
            )
        }
    }
}

@Composable
private fun BountyDetailContent(
    bounty: MobileBountyDetail,
    taking: Boolean,
    takeMessage: String?,
    errorMessage: String?,
    onTake: () -> Unit,
    onOpenWeb: () -> Unit,
) {
    // navigationBarsPadding sits before verticalScroll, so the scrolling area stops above the
    // system bar. padding comes after it, so the 16dp inset scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = bounty.title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = bountyKindLabel(bounty.kind),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = bountyStatusLabel(bounty.status),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // Optional text fields such as reward, deadline, description and content are skipped when
        // blank, so no empty rows take up spacing.
        if (bounty.reward.isNotBlank()) {
            Text(
                text = bounty.reward,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
            )
        }
        if (bounty.deadlineLabel.isNotBlank()) {
            Text(
                text = "截止：${bounty.deadlineLabel}",
                color = if (bounty.expired) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
        HorizontalDivider()
        if (bounty.description.isNotBlank()) {
            Text(text = bounty.description, style = MaterialTheme.typography.bodyLarge)
        }
        if (bounty.content.isNotBlank()) {
            Text(
                text = bounty.content,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (bounty.references.isNotEmpty()) {
            HorizontalDivider()
            Text(
                text = "相关资料",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
            )
            // References render as plain text with no click handler. A blank label falls back to
            // the URL, so label "" with url "u" shows "u".
            bounty.references.forEach { ref ->
                val label = if (ref.label.isNotBlank()) ref.label else ref.url
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // The take message and the error message are checked separately, so both can show at once.
        if (!takeMessage.isNullOrBlank()) {
            Text(text = takeMessage, color = MaterialTheme.colorScheme.primary)
        }
        if (!errorMessage.isNullOrBlank()) {
            Text(text = errorMessage, color = MaterialTheme.colorScheme.error)
        }
        // Every condition must hold: for example, status "open", not taken, not expired, not owned
        // and no take in flight. Any single failure disables the button.
        val canTake = !taking && !bounty.ownedByMe && !bounty.taken &&
            !bounty.expired && bounty.status == "open"
        Button(
            onClick = onTake,
            enabled = canTake,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when {
                    taking -> "领取中..."
                    bounty.ownedByMe -> "这是你发布的任务"
                    bounty.taken -> "已领取"
                    bounty.expired -> "已截止"
                    // Reached only when no earlier case applies. A status of "closed" shows its
                    // mapped label, and an unknown status shows its raw string.
                    bounty.status != "open" -> bountyStatusLabel(bounty.status)
                    else -> "领取任务"
                },
            )
        }
        // This web button appears only for a taken bounty the user did not publish. Owners get
        // their own button below, and both call onOpenWeb.
        if (bounty.taken && !bounty.ownedByMe) {
            Button(
                onClick = onOpenWeb,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("提交成果（请使用网页版）") }
            Text(
                text = "成果提交与后续管理请在网页版完成",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (bounty.ownedByMe) {
            Button(
                onClick = onOpenWeb,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("管理选稿与发布（请使用网页版）") }
        }
        // Informational only; this flag does not feed into canTake or any button.
        if (bounty.allowMultipleSubmissions) {
            Text(
                text = "此任务允许多次提交",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun BountyDetailLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun BountyDetailError(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error)
        // Retry only invokes the callback. The view model's new state decides which branch shows
        // next.
        Button(onClick = onRetry, modifier = Modifier.padding(top = 16.dp)) {
            Text("重试")
        }
    }
}

/**
 * Maps three known statuses and returns any other string unchanged, so an unexpected status still
 * shows as readable text.
 */
private fun bountyStatusLabel(status: String): String =
    when (status) {
        "open" -> "进行中"
        "closed" -> "已关闭"
        "resolved" -> "已解决"
        else -> status
    }
