/*
 * The sign-in page: a phone number with either a text-message code or a password. All form input,
 * progress and errors come from SignInUiState, and every edit or action goes back up through the
 * callbacks, which the caller wires to SignInViewModel. Sending a code and password sign-in need
 * the user agreement: until it is accepted, those taps open the agreement dialog first and run
 * after "agree and continue". The fixed labels are the shared ones of
 * ComposableSingletonsSignInScreenKt.
 */
package top.role.android.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Chooses one of three form layouts from mode and uiState.otpSent, and routes only the send-code
 * and password sign-in taps through requestAction. Verifying a code and resending a code call
 * their callbacks directly, with no agreement check. Text fields never keep local copies: each
 * edit goes to a callback, and the field shows whatever value comes back in uiState.
 */
@Composable
fun SignInScreen(
    uiState: SignInUiState,
    hasAcceptedAgreement: Boolean,
    onAgreementAccepted: () -> Unit,
    onOpenTermsOfService: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    onPhoneChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSendOtp: () -> Unit,
    onVerifyAndSignIn: () -> Unit,
    onBackToPhone: () -> Unit,
    onSignInWithPassword: () -> Unit,
    onContinueToDay: () -> Unit,
) {
    // rememberSaveable keeps the chosen mode through configuration changes and process recreation.
    // pendingAction below uses plain remember, so an open agreement dialog is dropped on rotation
    // and its action is not run.
    var mode by rememberSaveable { mutableStateOf(SignInMode.Code) }
    // The action that waits for the agreement; non-null shows the dialog.
    var pendingAction by remember { mutableStateOf<PendingAuthAction?>(null) }
    // While either request is in flight, the text fields, the main buttons, the resend row and the
    // mode toggle are all disabled. The agreement links and "continue without signing in" stay
    // enabled.
    val busy = uiState.isSendingOtp || uiState.isSigningIn

    // Maps each gated action to its callback. It is called both right away from requestAction and
    // later from the dialog's confirm button, so both paths run the same callback.
    fun runAction(action: PendingAuthAction) {
        when (action) {
            PendingAuthAction.SendOtp -> onSendOtp()
            PendingAuthAction.PasswordSignIn -> onSignInWithPassword()
        }
    }

    // With the agreement accepted, the tap runs at once. Otherwise the action is only stored,
    // which makes the dialog appear, and nothing reaches the view model yet. For example, tapping
    // "get code" with hasAcceptedAgreement false sets pendingAction to SendOtp, and onSendOtp runs
    // only after the user confirms.
    fun requestAction(action: PendingAuthAction) {
        if (hasAcceptedAgreement) runAction(action) else pendingAction = action
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "登录",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = "登录后可同步笔记并使用在线服务。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Password mode is checked first, so it ignores otpSent completely. In code mode the phone
        // step shows until otpSent becomes true, and then the code-entry step replaces it.
        when {
            mode == SignInMode.Password -> {
                PhoneField(uiState = uiState, enabled = !busy, onPhoneChange = onPhoneChange)
                OutlinedTextField(
                    value = uiState.password,
                    onValueChange = onPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    label = ComposableSingletonsSignInScreenKt.passwordLabel,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                ProgressButton(
                    text = "登录",
                    inProgress = uiState.isSigningIn,
                    enabled = !busy,
                    onClick = { requestAction(PendingAuthAction.PasswordSignIn) },
                )
            }

            // Only the phone number is asked for here. The code field appears once the view model
            // reports otpSent.
            !uiState.otpSent -> {
                PhoneField(uiState = uiState, enabled = !busy, onPhoneChange = onPhoneChange)
                ProgressButton(
                    text = "获取验证码",
                    inProgress = uiState.isSendingOtp,
                    enabled = !busy,
                    onClick = { requestAction(PendingAuthAction.SendOtp) },
                )
            }

            else -> {
                // Falls back to the raw phone text when uiState has no masked form.
                Text(
                    text = "验证码已发送至 " + (uiState.maskedPhone ?: uiState.phone),
                    style = MaterialTheme.typography.bodyMedium,
                )
                OutlinedTextField(
                    value = uiState.code,
                    onValueChange = onCodeChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    label = ComposableSingletonsSignInScreenKt.codeLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
                // This button does not pass through requestAction, so tapping it never opens the
                // agreement dialog.
                ProgressButton(
                    text = "登录",
                    inProgress = uiState.isSigningIn,
                    enabled = !busy,
                    onClick = onVerifyAndSignIn,
                )
                // Resending uses onSendOtp directly, not through requestAction, so it is not gated
                // by the agreement.
                ResendRow(
                    uiState = uiState,
                    enabled = !busy,
                    onBackToPhone = onBackToPhone,
                    onResend = onSendOtp,
                )
            }
        }

        // A single error line sits below whichever branch is showing, so the same message appears
        // in every mode.
        uiState.errorMessage?.let { message ->
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Switching mode changes only the local layout. Phone, code, password and otpSent in
        // uiState are left as they are, so returning to code mode goes back to the code step if a
        // code was already sent.
        TextButton(
            onClick = {
                mode = if (mode == SignInMode.Code) SignInMode.Password else SignInMode.Code
            },
            enabled = !busy,
        ) {
            Text(if (mode == SignInMode.Code) "使用密码登录" else "使用验证码登录")
        }

        AgreementLinks(
            onOpenTermsOfService = onOpenTermsOfService,
            onOpenPrivacyPolicy = onOpenPrivacyPolicy,
        )

        // This button is not tied to busy, so leaving the page stays possible while a request
        // runs.
        TextButton(onClick = onContinueToDay) {
            Text("暂不登录，继续使用本地笔记")
        }
    }

    // The dialog exists only while pendingAction is non-null. Cancelling it or dismissing it
    // outside only clears the action. Confirming clears it, records acceptance through
    // onAgreementAccepted, and then runs the captured action. The action is read from the let
    // parameter, so clearing the state first does not lose it.
    pendingAction?.let { action ->
        AlertDialog(
            onDismissRequest = { pendingAction = null },
            title = ComposableSingletonsSignInScreenKt.agreementDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("请阅读并同意用户协议与隐私政策后继续。")
                    AgreementLinks(
                        onOpenTermsOfService = onOpenTermsOfService,
                        onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingAction = null
                        onAgreementAccepted()
                        runAction(action)
                    },
                    content = ComposableSingletonsSignInScreenKt.agreeAndContinueText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingAction = null },
                    content = ComposableSingletonsSignInScreenKt.cancelText,
                )
            },
        )
    }
}

/**
 * The password branch and the code-request branch share this field, so phone edits take the same
 * callback in both modes.
 */
@Composable
private fun PhoneField(
    uiState: SignInUiState,
    enabled: Boolean,
    onPhoneChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = uiState.phone,
        onValueChange = onPhoneChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = ComposableSingletonsSignInScreenKt.phoneLabel,
        prefix = ComposableSingletonsSignInScreenKt.phonePrefix,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
    )
}

/**
 * Counts resendAfter seconds down from the end of each send; resending is offered at zero.
 */
@Composable
private fun ResendRow(
    uiState: SignInUiState,
    enabled: Boolean,
    onBackToPhone: () -> Unit,
    onResend: () -> Unit,
) {
    // Keying on isSendingOtp and resendAfter resets the counter whenever a send starts or ends.
    // The reset after the send ends is the one that counts. For example, with resendAfter 60 the
    // button shows 60 when the request completes and becomes available about 60 seconds later.
    var secondsLeft by remember(uiState.isSendingOtp, uiState.resendAfter) {
        mutableIntStateOf(uiState.resendAfter)
    }
    // The same keys cancel the previous loop and start a new one, so only one countdown runs at a
    // time. If resendAfter is zero or negative, the loop never runs and resending is offered at
    // once.
    LaunchedEffect(uiState.isSendingOtp, uiState.resendAfter) {
        while (secondsLeft > 0) {
            delay(1_000)
            secondsLeft -= 1
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        TextButton(
            onClick = onBackToPhone,
            enabled = enabled,
            content = ComposableSingletonsSignInScreenKt.changePhoneText,
        )
        // Resending needs both conditions: no request in flight and the countdown finished.
        TextButton(onClick = onResend, enabled = enabled && secondsLeft <= 0) {
            Text(if (secondsLeft > 0) "${secondsLeft} 秒后重新发送" else "重新发送")
        }
    }
}

@Composable
private fun AgreementLinks(
    onOpenTermsOfService: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(
            onClick = onOpenTermsOfService,
            content = ComposableSingletonsSignInScreenKt.userAgreementText,
        )
        Text(
            text = "和",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(
            onClick = onOpenPrivacyPolicy,
            content = ComposableSingletonsSignInScreenKt.privacyPolicyText,
        )
    }
}

/**
 * The spinner is added beside the label and does not disable the button. Callers disable it
 * through enabled, which here is !busy.
 */
@Composable
private fun ProgressButton(
    text: String,
    inProgress: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    ) {
        if (inProgress) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(text)
    }
}
