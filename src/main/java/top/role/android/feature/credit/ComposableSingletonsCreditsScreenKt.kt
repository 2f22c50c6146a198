/*
 * Holds fixed composable lambdas for the credits screen: a badge, a currency symbol, an amount
 * label and a lazy-list payment-notice item. Each is a val on an object, so every caller shares
 * one lambda instance.
 */
package top.role.android.feature.credit

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.payment.temp.MobilePaymentNotice

// Static composable lambdas used by the credits screen.
internal object ComposableSingletonsCreditsScreenKt {

    /**
     * Colour and style are read from MaterialTheme on each composition, so the badge follows the
     * active theme.
     */
    val recommendedBadge: @Composable () -> Unit = {
        Text(
            text = "推荐",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    val currencyPrefix: @Composable () -> Unit = {
        Text(text = "¥")
    }

    val amountLabel: @Composable () -> Unit = {
        Text(text = "充值金额（元）")
    }

    /**
     * The LazyItemScope receiver means this only runs as content of a lazy-list item.
     */
    val paymentNoticeItem: @Composable LazyItemScope.() -> Unit = {
        MobilePaymentNotice("https://app.example/checkout/credits")
    }
}
