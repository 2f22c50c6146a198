/*
 * The password page: sets up a first password, or changes the current one when the account already
 * has a password. All input and progress live in the view model's state; this screen only shows
 * it. The two one-shot flags are acted on once and consumed: success shows a short confirmation,
 * shouldLogout hands over to onReLoginRequested.
 */
package top.role.android.feature.account.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
internal fun AccountPasswordScreen(
    viewModel: AccountPasswordViewModel,
    onReLoginRequested: () -> Unit,
) {
    // Collection is lifecycle-aware, so state updates stop reaching the screen while it is below
    // the STARTED state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // saved is the screen's own lasting confirmation. It is kept by rememberSaveable so it
    // survives recreation after the view model's success flag has been consumed.
    var saved by rememberSaveable { mutableStateOf(false) }

    // The effect is keyed on success. When success turns true it sets saved and consumes the flag.
    // Consuming resets the flag to false, which restarts the effect with nothing to do.
    LaunchedEffect(state.success) {
        if (state.success) {
            saved = true
            viewModel.consumeSuccess()
        }
    }
    // The flag is cleared before onReLoginRequested runs, so the callback fires once per request
    // even if it navigates away from this screen.
    LaunchedEffect(state.shouldLogout) {
        if (state.shouldLogout) {
            viewModel.consumeShouldLogout()
            onReLoginRequested()
        }
    }

    // While loading, only a centered spinner is shown, and the early return skips the whole form.
    if (state.loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = if (state.hasPassword) "修改登录密码" else "设置登录密码",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = if (state.hasPassword) {
                "输入当前密码和新密码。"
            } else {
                "设置后可使用手机号和密码登录。"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The current password is asked for only when the account already has one.
        if (state.hasPassword) {
            // Editing any field clears saved, so the confirmation disappears as soon as the user
            // starts another change.
            PasswordField(
                value = state.currentPassword,
                label = "当前密码",
                enabled = !state.submitting,
                onValueChange = {
                    saved = false
                    viewModel.updateCurrentPassword(it)
                },
            )
        }
        // The new-password and confirm fields are always shown. Whether the two match is not
        // checked here, because submission goes through the view model.
        PasswordField(
            value = state.nextPassword,
            label = "新密码",
            enabled = !state.submitting,
            onValueChange = {
                saved = false
                viewModel.updateNextPassword(it)
            },
        )
        PasswordField(
            value = state.confirmPassword,
            label = "确认新密码",
            enabled = !state.submitting,
            onValueChange = {
                saved = false
                viewModel.updateConfirmPassword(it)
            },
        )
        // The error box appears only when errorMessage is non-null, and its close button calls
        // clearError to dismiss it.
        state.errorMessage?.let { message ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                Row(
                    modifier = Modifier.padding(start = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    TextButton(onClick = viewModel::clearError) {
                        Text("关闭")
                    }
                }
            }
        }
        // The confirmation stays visible until the next edit resets saved.
        if (saved) {
            Text(
                text = "密码已保存。",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The button, like every field, is disabled while submitting, so repeated taps cannot
        // start a second submission.
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.submitting,
        ) {
            // During submission the label is replaced by an 18 dp spinner and progress text,
            // inside the same button.
            if (state.submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("正在提交…")
            } else {
                Text(if (state.hasPassword) "修改密码" else "设置密码")
            }
        }
    }
}

/**
 * Shared by all three fields, so each one masks its input, asks for the password keyboard and
 * stays on one line.
 */
@Composable
private fun PasswordField(
    value: String,
    label: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
}
