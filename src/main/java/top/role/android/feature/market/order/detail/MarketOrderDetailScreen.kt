/*
 * Shows one market order on a page with its own top bar and back button. The state comes from the
 * caller; behind the auth gate it shows an offline message, a spinner on first load, an error with
 * a reload button, or the order: item and amounts, payment, shipping and fulfilment, and a link to
 * the listing.
 */
package top.role.android.feature.market.order.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import top.role.android.core.auth.AuthState
import top.role.android.core.model.market.MobileMarketOrderDetail
import top.role.android.ui.auth.AuthStatusContent
import top.role.android.ui.components.RemoteMessageState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketOrderDetailScreen(
    state: MarketOrderDetailUiState,
    authState: AuthState,
    remoteOnline: Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onBack: () -> Unit,
    onListingClick: (String) -> Unit,
    onRetry: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("订单详情") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsMarketOrderDetailScreenKt.backIcon)
                },
            )
        },
    ) { inner ->
        Box(modifier = Modifier.padding(inner)) {
            AuthStatusContent(
                authState = authState,
                onLogin = onLogin,
                onRetry = onRetryAuth,
                onReSignIn = onReSignIn,
            ) { _ ->
                val order = state.order
                when {
                    !remoteOnline -> RemoteMessageState(
                        title = "当前处于离线状态",
                        description = "连接网络后将自动恢复订单详情。",
                    )
                    state.isLoading && order == null -> Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                    order == null -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    ) {
                        Text(
                            text = state.errorMessage ?: "订单详情加载失败",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        OutlinedButton(onClick = onRetry, content = ComposableSingletonsMarketOrderDetailScreenKt.reloadLabel)
                    }
                    else -> MarketOrderDetailContent(order = order, onListingClick = onListingClick)
                }
            }
        }
    }
}

@Composable
private fun MarketOrderDetailContent(order: MobileMarketOrderDetail, onListingClick: (String) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(order.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        order.subtitle?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Text(
            text = order.statusLabel.ifBlank { order.status },
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge,
        )
        HorizontalDivider()
        OrderLine("数量", "${order.quantity.toInt()}")
        OrderLine("合计", order.totalPrice)
        if (order.feeEnabled) {
            order.feeLabel?.takeIf { it.isNotBlank() }?.let { label ->
                OrderLine("费用", listOfNotNull(label, order.feeCents?.let { formatPrice(it, order.currency) }).joinToString(" "))
            }
        }
        order.outTradeNo?.takeIf { it.isNotBlank() }?.let { OrderLine("订单号", it) }
        order.sellerSpace?.name?.takeIf { it.isNotBlank() }?.let { OrderLine("卖家空间", it) }
        order.buyerNote?.takeIf { it.isNotBlank() }?.let { OrderLine("备注", it) }
        order.shippingInfo?.let { shipping ->
            HorizontalDivider()
            Text("收货信息", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            OrderLine("收货人", "${shipping.receiverName} ${shipping.receiverPhone}")
            OrderLine("地址", listOf(shipping.regionText, shipping.addressLine1).filter { it.isNotBlank() }.joinToString(" "))
            shipping.postalCode?.takeIf { it.isNotBlank() }?.let { OrderLine("邮编", it) }
        }
        order.fulfillment?.let { fulfillment ->
            HorizontalDivider()
            Text("履约信息", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            fulfillment.status?.takeIf { it.isNotBlank() }?.let { OrderLine("状态", it) }
            fulfillment.deliveryTrackingCompany?.takeIf { it.isNotBlank() }?.let { OrderLine("物流公司", it) }
            fulfillment.deliveryTrackingNo?.takeIf { it.isNotBlank() }?.let { OrderLine("物流单号", it) }
            fulfillment.deliveryContent?.takeIf { it.isNotBlank() }?.let { OrderLine("交付内容", it) }
            fulfillment.sellerMessage?.takeIf { it.isNotBlank() }?.let { OrderLine("卖家留言", it) }
        }
        if (order.listingId.isNotBlank()) {
            HorizontalDivider()
            OutlinedButton(onClick = { onListingClick(order.listingId) }, modifier = Modifier.fillMaxWidth()) {
                Text("查看单品")
            }
        }
    }
}

private fun formatPrice(cents: Double, currency: String): String {
    val amount = String.format(Locale.ROOT, "%.2f", cents / 100.0)
    return if (currency == "CNY") "¥$amount" else "$amount $currency"
}

@Composable
private fun OrderLine(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
