/*
 * Renders the Credits purchase screen from the view model's state flow, behind an auth gate, as a
 * loading view, a full-screen error, or a scrolling list of packs, an optional custom-amount card
 * and recent purchases. User actions go back up only through four view-model callbacks, so all
 * purchase state lives in CreditsUiState and these composables keep none of their own. A non-null
 * purchasingPackKey is the one switch that shows a spinner on the matching button and disables
 * every purchase button. Custom amounts are filtered as they are typed, parsed into minor units
 * and range-checked, and they get a local estimate before their button is enabled.
 */
package top.role.android.feature.credit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.math.floor
import top.role.android.core.auth.AuthState
import top.role.android.core.model.account.MobileCreditPurchaseOption
import top.role.android.core.model.account.MobileCustomCreditPurchaseOption
import top.role.android.core.model.account.MobileRecentCreditPurchase
import top.role.android.core.payment.wechatPayDisplayMessage
import top.role.android.ui.auth.AuthStatusContent

/**
 * Entry point of the screen: it gathers UI state and auth handling, and hands the four purchase
 * actions of the view model down as callbacks.
 */
@Composable
fun CreditsScreen(
    viewModel: CreditsViewModel,
    authState: AuthState,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // hidden screen does not keep reading the flow.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The purchase UI is passed as the trailing content lambda, and AuthStatusContent decides from
    // authState when to show it.
    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn,
        modifier = Modifier.fillMaxSize(),
    ) {
        // remember keyed on the view model keeps each function reference the same across
        // recompositions, so children are not handed a new lambda on every state change. A new
        // reference is made only if the view model instance changes.
        val onCustomAmountChange = remember(viewModel) { viewModel::updateCustomAmount }
        val onPurchasePack = remember(viewModel) { viewModel::purchaseFixedPack }
        val onPurchaseCustom = remember(viewModel) { viewModel::purchaseCustomPack }
        val onContinuePurchase = remember(viewModel) { viewModel::continuePurchase }
        CreditsScreenContent(
            state = uiState,
            onCustomAmountChange = onCustomAmountChange,
            onPurchasePack = onPurchasePack,
            onPurchaseCustom = onPurchaseCustom,
            onContinuePurchase = onContinuePurchase,
        )
    }
}

/**
 * Chooses one of three views, in a fixed priority order.
 */
@Composable
private fun CreditsScreenContent(
    state: CreditsUiState,
    onCustomAmountChange: (String) -> Unit,
    onPurchasePack: (MobileCreditPurchaseOption) -> Unit,
    onPurchaseCustom: () -> Unit,
    onContinuePurchase: (MobileRecentCreditPurchase) -> Unit,
) {
    when {
        // Loading is checked first, so a leftover error message never replaces the spinner while a
        // reload runs.
        state.loading -> CreditsLoadingState()

        // The full-screen error is used only when there are no packs to show. If packs are already
        // loaded, the list stays visible even when errorMessage is set.
        state.errorMessage != null && state.packs.isEmpty() -> CreditsErrorState(state.errorMessage)

        else -> CreditsContent(
            state = state,
            onCustomAmountChange = onCustomAmountChange,
            onPurchasePack = onPurchasePack,
            onPurchaseCustom = onPurchaseCustom,
            onContinuePurchase = onContinuePurchase,
        )
    }
}

@Composable
private fun CreditsLoadingState() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "正在加载 Credits…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun CreditsErrorState(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "无法加载 Credits",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun CreditsContent(
    state: CreditsUiState,
    onCustomAmountChange: (String) -> Unit,
    onPurchasePack: (MobileCreditPurchaseOption) -> Unit,
    onPurchaseCustom: () -> Unit,
    onContinuePurchase: (MobileRecentCreditPurchase) -> Unit,
) {
    // Any purchase in flight, whether a pack or the custom amount, disables every purchase button.
    val purchasing = state.purchasingPackKey != null

    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank message shows nothing. The notice sits outside the LazyColumn, so it stays in
        // view while the list scrolls.
        state.purchaseErrorMessage
            ?.takeIf { it.isNotBlank() }
            ?.let { message ->
                Box(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp)) {
                    CreditPurchaseNotice(message)
                }
            }
        // weight(1f) gives the list all the height left after the optional notice, so the list
        // scrolls instead of pushing the notice off screen.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Fixed item keys let the LazyColumn keep each section's identity when the custom item
            // appears or disappears.
            item(key = "credit_packs") {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    CreditSectionTitle("充值档位")
                    // Each pack gets a click lambda remembered on both the callback and the
                    // option, so a pack keeps the same lambda until either one changes.
                    state.packs.forEach { option ->
                        val onPurchase = remember(onPurchasePack, option) {
                            { onPurchasePack(option) }
                        }
                        // Only the pack whose packKey equals purchasingPackKey shows the spinner.
                        // The others are just disabled.
                        CreditPackItem(
                            option = option,
                            isPurchasing = state.purchasingPackKey == option.packKey,
                            purchaseEnabled = !purchasing,
                            onPurchase = onPurchase,
                        )
                    }
                }
            }

            // The custom card is left out entirely when state.custom is null or not enabled.
            state.custom?.takeIf { it.enabled }?.let { customOption ->
                item(key = "credit_custom") {
                    // The custom card counts as purchasing when purchasingPackKey is the literal
                    // "custom".
                    CustomCreditSection(
                        option = customOption,
                        amountText = state.customAmountText,
                        isPurchasing = state.purchasingPackKey == "custom",
                        purchaseEnabled = !purchasing,
                        onAmountChange = onCustomAmountChange,
                        onPurchase = onPurchaseCustom,
                    )
                }
            }

            // The recent-purchases section is always present, whatever the loading state of the
            // recent list.
            item(key = "credit_recent") {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    CreditSectionTitle("最近购买")
                    RecentCreditPurchasesSection(
                        recentLoading = state.recentLoading,
                        recentPurchases = state.recentPurchases,
                        purchasingPackKey = state.purchasingPackKey,
                        onContinuePurchase = onContinuePurchase,
                    )
                }
            }
        }
    }
}

@Composable
private fun CreditSectionTitle(title: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Shows a purchase message in a full-width card, using neutral colours for a payment still being
 * confirmed and error colours for everything else.
 */
@Composable
private fun CreditPurchaseNotice(message: String) {
    // A pending payment is recognised by either the raw code or the localized sentence, so both
    // forms get the neutral style.
    val pending = message == "CREDIT_PAYMENT_CONFIRMING" ||
        message == "支付结果正在确认，请稍后查看购买记录。"
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (pending) {
            MaterialTheme.colorScheme.surfaceVariant
        } else {
            MaterialTheme.colorScheme.errorContainer
        },
    ) {
        Text(
            text = wechatPayDisplayMessage(message),
            modifier = Modifier.padding(12.dp),
            color = if (pending) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onErrorContainer
            },
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A full-width button whose label becomes a spinner and a fixed processing text while isPurchasing
 * is true. Whether it can be clicked depends only on enabled.
 */
@Composable
private fun CreditPurchaseButton(
    text: String,
    isPurchasing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    ) {
        // While purchasing, enabled is false as well, so the spinner is shown on a disabled
        // button.
        if (isPurchasing) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text("正在处理…")
        } else {
            Text(text)
        }
    }
}

@Composable
private fun RecommendedLabel() {
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Text(
            text = "推荐",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Card for one fixed pack: title, optional recommended badge, credit count, price and a buy
 * button.
 */
@Composable
private fun CreditPackItem(
    option: MobileCreditPurchaseOption,
    isPurchasing: Boolean,
    purchaseEnabled: Boolean,
    onPurchase: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            text = option.title,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        if (option.recommended) {
                            RecommendedLabel()
                        }
                    }
                    // formatCredits drops the ".0", so 500.0 credits reads "500 Credits".
                    Text(
                        text = formatCredits(option.credits) + " Credits",
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                Text(
                    text = option.amountText,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // A null or blank description adds no text row.
            option.desc?.takeIf { it.isNotBlank() }?.let { desc ->
                Text(
                    text = desc,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            CreditPurchaseButton(
                text = "购买 ${option.amountText}",
                isPurchasing = isPurchasing,
                enabled = purchaseEnabled,
                onClick = onPurchase,
            )
        }
    }
}

/**
 * Card for a free amount. It checks the typed text against the option's minor-unit bounds before
 * it shows an estimate or enables the button.
 */
@Composable
private fun CustomCreditSection(
    option: MobileCustomCreditPurchaseOption,
    amountText: String,
    isPurchasing: Boolean,
    purchaseEnabled: Boolean,
    onAmountChange: (String) -> Unit,
    onPurchase: () -> Unit,
) {
    val amountMinor = parseAmountMinor(amountText)
    // Both bounds are inclusive. For example, with minAmountMinor 100, the input "0.5" parses to
    // 50 and is rejected, while "1" parses to 100 and is accepted. Unparseable or non-positive
    // text gives null, so it can never be purchased.
    val canPurchase = amountMinor != null &&
        amountMinor >= option.minAmountMinor &&
        amountMinor <= option.maxAmountMinor
    // Only amounts inside the allowed range get an estimate.
    val estimatedCredits = amountMinor?.takeIf { canPurchase }?.let { estimateCustomCredits(it) }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CreditSectionTitle(option.title)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = 1.dp,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = "自定义金额",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        text = option.baseRateText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Every edit is sanitized before it reaches the view model, and the field shows
                // the state's text, so dropped characters never appear. The field locks only while
                // this card is purchasing. During a pack purchase it stays editable, but the
                // button is disabled.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { input ->
                        onAmountChange(sanitizeAmountInput(input))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isPurchasing,
                    label = { Text("充值金额 (¥)") },
                    prefix = { Text("¥") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The range label turns both bounds into yuan, so 100 and 50000 read "¥1 ～
                    // ¥500".
                    Text(
                        text = "支持 ¥" + formatYuan(option.minAmountMinor) +
                            " ～ ¥" + formatYuan(option.maxAmountMinor),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    option.desc?.takeIf { it.isNotBlank() }?.let { desc ->
                        Text(
                            text = desc,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The estimate row and its divider appear only for in-range amounts, because
                // estimatedCredits is null otherwise.
                if (estimatedCredits != null) {
                    HorizontalDivider()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = "预计获得",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = formatCredits(estimatedCredits) + " Credits",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                // The label repeats the raw typed text, for example "12." stays "12.", and falls
                // back to a generic label when the field is blank.
                CreditPurchaseButton(
                    text = if (amountText.isNotBlank()) "充值 ¥$amountText" else "自定义充值",
                    isPurchasing = isPurchasing,
                    enabled = canPurchase && purchaseEnabled,
                    onClick = onPurchase,
                )
            }
        }
    }
}

// Keeps digits and the first decimal point, with at most two fraction digits.
private fun sanitizeAmountInput(value: String): String {
    // Letters, signs and spaces are dropped first, so "¥1,2a3" becomes "123".
    val digitsOnly = value.filter { it.isDigit() || it == '.' }
    val dotIndex = digitsOnly.indexOf('.')
    // With no dot, the digits are returned as they are, including leading zeros and an empty
    // string.
    if (dotIndex < 0) return digitsOnly
    val whole = digitsOnly.substring(0, dotIndex)
    val fraction = digitsOnly.substring(dotIndex + 1)
        .filter { it.isDigit() }
        .take(2)
    // A trailing dot is kept, so "12." stays "12." while the user is still typing. A leading dot
    // gives ".5", which still parses.
    return "$whole.$fraction"
}

// Converts a yuan amount into minor units (fen); null for invalid or non-positive input.
private fun parseAmountMinor(amountText: String): Double? {
    val parsed = amountText.trim().toDoubleOrNull() ?: return null
    // The isFinite check rejects values such as infinity, and zero or negative amounts are
    // rejected too.
    if (!parsed.isFinite() || parsed <= 0) return null
    // Rounding to a whole number of minor units removes floating error, so "10.5" gives exactly
    // 1050.0.
    return kotlin.math.round(parsed * 100.0)
}

/**
 * Turns minor units into whole credits with floor. For example, 1000 gives 1000 × 618 / 10000 =
 * 61.8, which floors to 61, and 50 gives 3.09, which becomes 3.
 */
private fun estimateCustomCredits(amountMinor: Double): Double = floor(amountMinor * 618.0 / 10000.0)

/**
 * Whole values print with no fraction, so 61.0 gives "61", while other values keep Double's own
 * form, so 61.5 gives "61.5".
 */
private fun formatCredits(value: Double): String = if (value % 1.0 == 0.0) {
    value.toLong().toString()
} else {
    value.toString()
}

private fun formatYuan(amountMinor: Double): String {
    // Divides minor units by 100, so 1050 gives 10.5.
    val yuan = amountMinor / 100.0
    return if (yuan % 1.0 == 0.0) {
        // Whole yuan print with no decimals, so 1000 gives "10".
        yuan.toLong().toString()
    } else {
        // Other values always get two decimals, so 10.5 gives "10.50". Locale.US keeps a dot as
        // the separator whatever the device locale.
        java.lang.String.format(java.util.Locale.US, "%.2f", yuan)
    }
}
