/*
 * The recent-purchases list of the credits screen: a spinner on the first load, a quiet line when
 * there is nothing yet, otherwise one card per order with its title, amount, credits and status.
 * Only a pending order offers "continue paying"; the button of the order being continued shows a
 * spinner, and every button is disabled while any purchase is in flight (purchasingPackKey set).
 */
package top.role.android.feature.credit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import top.role.android.core.model.account.MobileRecentCreditPurchase

/**
 * Picks one of three views from the loading flag and the list, and turns the shared
 * purchasingPackKey into each card's spinner and enabled state.
 */
@Composable
internal fun RecentCreditPurchasesSection(
    recentLoading: Boolean,
    recentPurchases: List<MobileRecentCreditPurchase>,
    purchasingPackKey: String?,
    onContinuePurchase: (MobileRecentCreditPurchase) -> Unit,
) {
    // The branches are checked in order, so the spinner shows only while loading with no orders; a
    // load that finishes with none falls through to the empty line.
    when {
        // A reload with orders already shown keeps the list in place.
        recentLoading && recentPurchases.isEmpty() -> CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
        )

        recentPurchases.isEmpty() -> Text(
            text = "暂无购买记录",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // isContinuing is true only for the order whose key matches. continueEnabled turns off
            // for every card whenever any key is set, so no pending order can be continued during
            // a pack purchase or during another order's payment.
            recentPurchases.forEach { purchase ->
                RecentCreditPurchaseItem(
                    purchase = purchase,
                    // CreditsViewModel marks a continued order as "continue:<outTradeNo>".
                    isContinuing = purchasingPackKey == "continue:${purchase.outTradeNo}",
                    continueEnabled = purchasingPackKey == null,
                    onContinue = { onContinuePurchase(purchase) },
                )
            }
        }
    }
}

/**
 * One order card: title and status on top, then amount and credits, then the creation time when
 * known, and the continue button only for a pending order.
 */
@Composable
private fun RecentCreditPurchaseItem(
    purchase: MobileRecentCreditPurchase,
    isContinuing: Boolean,
    continueEnabled: Boolean,
    onContinue: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A null or blank pack title falls back by isCustom: packTitle "" with isCustom
                // true shows "自定义充值", and with false shows "Credits 充值".
                Text(
                    text = purchase.packTitle?.takeIf { it.isNotBlank() }
                        ?: if (purchase.isCustom) "自定义充值" else "Credits 充值",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Only "failed" is drawn in the error color; every other status, known or not,
                // uses the muted color.
                Text(
                    text = purchaseStatusLabel(purchase.status),
                    color = if (purchase.status == "failed") {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A null or blank amount is dropped before joining. For example, amountText "6元" with
            // credits 60.0 gives "6元 · 60 Credits", and no amount gives "60 Credits".
            Text(
                text = listOfNotNull(
                    purchase.amountText?.takeIf { it.isNotBlank() },
                    formatPurchaseCredits(purchase.credits) + " Credits",
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The time line is left out when createdAt is null.
            purchase.createdAt?.let { createdAt ->
                Text(
                    text = formatPurchaseTime(createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The button is shown for "pending" only; its label changes below while this order is
            // being continued.
            if (purchase.status == "pending") {
                OutlinedButton(
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = continueEnabled,
                ) {
                    // While this order is continuing, its button is also disabled, because the
                    // same non-null key that marks it turns continueEnabled off.
                    if (isContinuing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("正在处理…")
                    } else {
                        Text("继续支付")
                    }
                }
            }
        }
    }
}

// The statuses the server reports: pending, paid, settled, failed, canceled.
private fun purchaseStatusLabel(status: String): String = when (status) {
    "pending" -> "待支付"
    "paid" -> "已支付，入账中"
    "settled" -> "已到账"
    "failed" -> "支付失败"
    "canceled" -> "已取消"
    else -> status
}

/**
 * Whole values drop the decimal part, so 60.0 gives "60", while 12.5 keeps Double.toString and
 * gives "12.5".
 */
private fun formatPurchaseCredits(value: Double): String = if (value % 1.0 == 0.0) {
    value.toLong().toString()
} else {
    value.toString()
}

// createdAt is epoch milliseconds.
private fun formatPurchaseTime(epochMillis: Double): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(epochMillis.toLong()))
