/*
 * Renders the account tab as one of three views: a sign-in prompt when the remote session is not
 * authenticated, the account home when the view model's state holds an account, or a loading or
 * error fallback otherwise. AccountScreen collects the view model's UI state with lifecycle
 * awareness and builds a retry callback that first awaits onRestoreAuth and asks the view model to
 * retry only if that returns true. AccountScreenContent chooses the branch, and the two column
 * layouts below it pass the remaining callbacks straight to their buttons.
 */
package top.role.android.feature.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import top.role.android.core.model.account.MobileAccountHome
import top.role.android.feature.account.components.AccountBasicInfoSection
import top.role.android.feature.account.components.AccountCreditsSection
import top.role.android.feature.account.components.AccountProfileSection
import top.role.android.feature.account.components.AccountSecuritySection

/**
 * viewModel may be null, in which case state stays null and the content shows the loading view; a
 * retry then still runs onRestoreAuth but has no view model to call.
 */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel?,
    remoteAuthenticated: Boolean,
    onRestoreAuth: suspend () -> Boolean,
    onOpenCredits: () -> Unit,
    onOpenPassword: () -> Unit,
    onReSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    val state = viewModel?.uiState?.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Kept in remembered Compose state so it survives recomposition and also forces the fallback
    // into its loading form while a retry runs.
    var retrying by remember { mutableStateOf(false) }
    // Rebuilt only when scope, onRestoreAuth or viewModel change; retrying is read through the
    // state delegate at call time, so the remembered lambda still sees its current value.
    val onRetry = remember(scope, onRestoreAuth, viewModel) {
        {
            // Taps are ignored while a retry is in flight.
            if (!retrying) {
                scope.launch {
                    retrying = true
                    try {
                        // A false result leaves the current state unchanged, so the error view
                        // returns once the flag clears.
                        if (onRestoreAuth()) {
                            viewModel?.retry()
                        }
                    } finally {
                        // Runs even if onRestoreAuth throws or the scope is cancelled, so the
                        // buttons cannot stay hidden behind the spinner.
                        retrying = false
                    }
                }
            }
            // Ends the lambda with Unit so its type is () -> Unit, matching the onRetry parameter.
            Unit
        }
    }
    AccountScreenContent(
        state = state?.value,
        remoteAuthenticated = remoteAuthenticated,
        retrying = retrying,
        onRetry = onRetry,
        onOpenCredits = onOpenCredits,
        onOpenPassword = onOpenPassword,
        onReSignIn = onReSignIn,
        onSignOut = onSignOut,
    )
}

@Composable
private fun AccountScreenContent(
    state: AccountUiState?,
    remoteAuthenticated: Boolean,
    retrying: Boolean,
    onRetry: () -> Unit,
    onOpenCredits: () -> Unit,
    onOpenPassword: () -> Unit,
    onReSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Forced to null when not authenticated, so any account still held in state is not shown after
    // the session is lost.
    val home = if (remoteAuthenticated) state?.account else null
    when {
        !remoteAuthenticated -> AccountFallbackContent(
            title = "当前未登录",
            message = "登录后可查看账户信息、积分及使用在线服务。本地笔记仍可正常使用。",
            actionLabel = "登录账户",
            onAction = onReSignIn,
        )
        home != null -> AccountContent(
            home = home,
            onOpenCredits = onOpenCredits,
            onOpenPassword = onOpenPassword,
            onSignOut = onSignOut,
        )
        else -> {
            // With state loading false, errorMessage set and no retry running, this is false and
            // the error view shows its message with retry and re-sign-in buttons; if retrying is
            // true the same state shows a spinner and no buttons.
            val loading = retrying || state == null || state.loading
            AccountFallbackContent(
                title = if (loading) "正在加载账户信息" else "无法加载账户",
                message = if (loading) {
                    "正在获取您的账户资料…"
                } else {
                    // A null state cannot reach this branch because a null state counts as
                    // loading; the default text covers a missing error message.
                    state?.errorMessage ?: "账户信息暂时不可用。"
                },
                loading = loading,
                actionLabel = if (loading) null else "重试",
                onAction = if (loading) null else onRetry,
                secondaryActionLabel = if (loading) null else "重新登录",
                onSecondaryAction = if (loading) null else onReSignIn,
            )
        }
    }
}

@Composable
private fun AccountFallbackContent(
    title: String,
    message: String,
    loading: Boolean = false,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    secondaryActionLabel: String? = null,
    onSecondaryAction: (() -> Unit)? = null,
) {
    // Shared layout for the sign-in prompt, loading view and error view.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        item {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (loading) {
                    CircularProgressIndicator()
                }
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Both a label and a callback are required; the secondary button sits inside this
                // row, so it can only appear alongside a primary action.
                if (actionLabel != null && onAction != null) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Button(onClick = onAction) {
                            Text(actionLabel)
                        }
                        if (secondaryActionLabel != null && onSecondaryAction != null) {
                            OutlinedButton(onClick = onSecondaryAction) {
                                Text(secondaryActionLabel)
                            }
                        }
                    }
                }
            }
        }
        // Adds room below the last item on top of the column's own bottom padding.
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

@Composable
private fun AccountContent(
    home: MobileAccountHome,
    onOpenCredits: () -> Unit,
    onOpenPassword: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Profile, basic info, credits, divider, security and sign-out in fixed order; three sections
    // read the same accountProfile, and credits also takes the balance.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        item {
            AccountProfileSection(profile = home.accountProfile)
        }
        item {
            AccountBasicInfoSection(profile = home.accountProfile)
        }
        item {
            AccountCreditsSection(
                balance = home.balance,
                onOpenCredits = onOpenCredits,
            )
        }
        item {
            HorizontalDivider()
        }
        item {
            AccountSecuritySection(
                profile = home.accountProfile,
                onOpenPassword = onOpenPassword,
            )
        }
        item {
            AccountSignOutButton(onSignOut = onSignOut)
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Fills the width so the whole row is a tap target for sign-out.
 */
@Composable
private fun AccountSignOutButton(onSignOut: () -> Unit) {
    TextButton(
        modifier = Modifier.fillMaxWidth(),
        onClick = onSignOut,
    ) {
        Text("退出登录")
    }
}
