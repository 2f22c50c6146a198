/*
 * Shows the signed-in user's market orders on a page with its own top bar and back button. The
 * state comes from the caller; behind the auth gate it shows an offline message, a spinner on
 * first load, a full-area error or empty text, or the order cards with a paging footer. Taps,
 * load-more and retries leave through the callbacks.
 */
package top.role.android.feature.market.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.auth.AuthState
import top.role.android.core.model.market.MobileMarketOrderCard
import top.role.android.ui.auth.AuthStatusContent
import top.role.android.ui.components.RemoteMessageState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketOrderListScreen(
    state: MarketOrderListUiState,
    authState: AuthState,
    remoteOnline: Boolean,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onOrderClick: (MobileMarketOrderCard) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我的购买") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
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
                if (!remoteOnline) {
                    RemoteMessageState(
                        title = "当前处于离线状态",
                        description = "连接网络后将自动恢复订单列表。",
                    )
                    return@AuthStatusContent
                }
                MarketOrderListContent(
                    state = state,
                    onOrderClick = onOrderClick,
                    onLoadMore = onLoadMore,
                    onRetry = onRetry,
                )
            }
        }
    }
}

@Composable
private fun MarketOrderListContent(
    state: MarketOrderListUiState,
    onOrderClick: (MobileMarketOrderCard) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    when {
        state.isLoading && state.items.isEmpty() -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        state.errorMessage != null && state.items.isEmpty() -> RemoteMessageState(
            title = "订单加载失败",
            description = state.errorMessage,
            actionLabel = "重试",
            onAction = onRetry,
        )
        state.items.isEmpty() -> RemoteMessageState(
            title = "暂无订单",
            description = "购买的单品会显示在这里。",
        )
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(items = state.items, key = { it.id }) { order ->
                MarketOrderCard(order = order, onClick = { onOrderClick(order) })
                HorizontalDivider()
            }
            item(key = "market-orders-footer") {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    when {
                        state.isLoadingMore -> CircularProgressIndicator()
                        // A failed page load keeps the orders and shows its message here.
                        state.errorMessage != null -> {
                            Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                            TextButton(onClick = onRetry) { Text("重试") }
                        }
                        state.hasMore && state.nextOffset != null -> TextButton(onClick = onLoadMore) { Text("加载更多") }
                        else -> Text(
                            text = "没有更多了",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MarketOrderCard(order: MobileMarketOrderCard, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = order.title,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = order.statusLabel.ifBlank { order.status },
                modifier = Modifier.padding(start = 12.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        order.subtitle?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(
                text = order.totalPrice,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = "数量 ${order.quantity.toInt()}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
