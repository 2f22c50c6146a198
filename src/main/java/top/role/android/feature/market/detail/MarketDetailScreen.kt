/*
 * Shows one market listing with a purchase form. It reads MarketDetailViewModel's uiState, wraps
 * everything in AuthStatusContent, and then shows exactly one of four states, checked in this
 * order: offline, first load, error, or content. The content is a scrolling column (cover, product
 * info, description, purchase form, seller card) above a purchase bar pinned to the bottom. Every
 * form edit and the buy action go to caller callbacks; this file only tracks whether the region
 * picker is open and holds the region list, which is loaded from ChinaRegionRepository. Whether
 * the buy button is enabled comes from the same uiState through marketCanPurchase, and payment
 * error codes are turned into text by resolveMarketPaymentError.
 */
package top.role.android.feature.market.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import top.role.android.core.auth.AuthState
import top.role.android.core.model.market.MobileMarketDetail
import top.role.android.core.model.region.ChinaRegionNode
import top.role.android.core.model.region.MarketRegionSelection
import top.role.android.core.payment.wechatPayDisplayMessage
import top.role.android.core.region.ChinaRegionRepository
import top.role.android.feature.market.detail.components.MarketPurchaseSection
import top.role.android.feature.market.detail.components.MarketRegionPicker
import top.role.android.ui.auth.AuthStatusContent
import top.role.android.ui.components.RemoteMessageState

/**
 * Input changes are not applied here: each callback goes to the caller, which is expected to
 * update the view model so that the new values come back through uiState.
 */
@Composable
fun MarketDetailScreen(
    viewModel: MarketDetailViewModel,
    authState: AuthState,
    remoteOnline: Boolean,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onReSignIn: () -> Unit,
    onRetry: () -> Unit,
    onDecreaseQuantity: () -> Unit,
    onIncreaseQuantity: () -> Unit,
    onReceiverNameChange: (String) -> Unit,
    onReceiverPhoneChange: (String) -> Unit,
    onAddressLine1Change: (String) -> Unit,
    onPostalCodeChange: (String) -> Unit,
    onBuyerNoteChange: (String) -> Unit,
    onRegionSelected: (MarketRegionSelection) -> Unit,
    onBuy: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the picker open across configuration changes, so a rotation does not
    // close a half-made region choice.
    var regionPickerOpen by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // Keyed on context, so a new repository is built only when the context itself changes, not on
    // every recomposition.
    val regionRepository = remember(context) { ChinaRegionRepository(context) }
    // Starts as an empty list and is filled once by the produceState coroutine. Any exception from
    // getRegions is caught and gives the empty list, and an empty list keeps the picker from
    // opening, so a failed load turns region selection off instead of crashing.
    val regionsState = produceState<List<ChinaRegionNode>>(emptyList(), regionRepository) {
        value = runCatching { regionRepository.getRegions() }.getOrDefault(emptyList())
    }

    AuthStatusContent(
        authState = authState,
        onLogin = onLogin,
        onRetry = onRetryAuth,
        onReSignIn = onReSignIn
    ) { _ ->
        if (!remoteOnline) {
            // Offline is checked first, so it hides the page even when a listing from an earlier
            // load is still in uiState.
            RemoteMessageState(
                title = "当前处于离线状态",
                description = "连接网络后将自动恢复单品浏览。"
            )
            return@AuthStatusContent
        }

        // The full-screen spinner appears only while nothing is loaded yet; a reload with a
        // listing already present keeps showing the content.
        if (uiState.loading && uiState.listing == null) {
            MarketDetailLoading()
            return@AuthStatusContent
        }

        val listing = uiState.listing
        if (listing == null) {
            // If errorMessage is null, a built-in fallback message is shown instead; retrying is
            // left to the caller through onRetry.
            MarketDetailError(
                message = uiState.errorMessage ?: "单品不可用",
                onRetry = onRetry
            )
        } else {
            // Taps made before the regions arrive do nothing, because the flag is set only when
            // the list is non-empty.
            val openRegionPicker = remember(regionsState, regionPickerOpen) { {
                if (regionsState.value.isNotEmpty()) regionPickerOpen = true
            } }

            MarketDetailContent(
                state = uiState,
                onDecreaseQuantity = onDecreaseQuantity,
                onIncreaseQuantity = onIncreaseQuantity,
                onRegionClick = openRegionPicker,
                onReceiverNameChange = onReceiverNameChange,
                onReceiverPhoneChange = onReceiverPhoneChange,
                onAddressLine1Change = onAddressLine1Change,
                onPostalCodeChange = onPostalCodeChange,
                onBuyerNoteChange = onBuyerNoteChange,
                onBuy = onBuy
            )
        }

        // Drawn after the content in the same scope, so it layers over the page. On a choice it
        // forwards the region first and then closes itself; dismissing only closes it.
        if (remoteOnline && uiState.listing != null && regionPickerOpen && regionsState.value.isNotEmpty()) {
            MarketRegionPicker(
                regions = regionsState.value,
                onDismiss = { regionPickerOpen = false },
                onSelected = { region ->
                    onRegionSelected(region)
                    regionPickerOpen = false
                }
            )
        }
    }
}

@Composable
private fun MarketDetailContent(
    state: MarketDetailUiState,
    onDecreaseQuantity: () -> Unit,
    onIncreaseQuantity: () -> Unit,
    onRegionClick: () -> Unit,
    onReceiverNameChange: (String) -> Unit,
    onReceiverPhoneChange: (String) -> Unit,
    onAddressLine1Change: (String) -> Unit,
    onPostalCodeChange: (String) -> Unit,
    onBuyerNoteChange: (String) -> Unit,
    onBuy: () -> Unit
) {
    // Renders nothing when there is no listing; the screen above only calls this once a listing
    // exists.
    val listing = state.listing ?: return
    // While a payment is being started or confirmed, the form fields and the buy button are both
    // disabled.
    val inputsLocked = state.paying || state.confirming
    // Even with every input filled, canBuy stays false during paying or confirming because
    // inputsLocked is checked first.
    val canBuy = !inputsLocked && marketCanPurchase(state)

    Column(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling area all the height left over, which keeps the purchase
        // bar fixed at the bottom below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            if (listing.cover.isNotBlank()) {
                // A blank cover leaves out the image and its space. Otherwise the width sets the
                // height: at 400dp wide, the 1.6 ratio gives a 250dp-tall image, cropped to fill.
                AsyncImage(
                    model = listing.cover,
                    contentDescription = listing.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.6f),
                    contentScale = ContentScale.Crop
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                MarketProductInfo(detail = listing)

                // The divider and the description are left out together when the description is
                // blank, so no divider is left without a section after it.
                if (listing.description.isNotBlank()) {
                    HorizontalDivider()
                    MarketProductDescription(description = listing.description)
                }

                HorizontalDivider()
                MarketPurchaseSection(
                    listing = listing,
                    quantity = state.quantity,
                    selectedRegion = state.selectedRegion,
                    receiverName = state.receiverName,
                    receiverPhone = state.receiverPhone,
                    addressLine1 = state.addressLine1,
                    postalCode = state.postalCode,
                    buyerNote = state.buyerNote,
                    enabled = !inputsLocked,
                    onDecreaseQuantity = onDecreaseQuantity,
                    onIncreaseQuantity = onIncreaseQuantity,
                    onRegionClick = onRegionClick,
                    onReceiverNameChange = onReceiverNameChange,
                    onReceiverPhoneChange = onReceiverPhoneChange,
                    onAddressLine1Change = onAddressLine1Change,
                    onPostalCodeChange = onPostalCodeChange,
                    onBuyerNoteChange = onBuyerNoteChange
                )

                HorizontalDivider()
                MarketSellerInfo(detail = listing)
            }
        }

        // The bar sits outside the scrolling column, so the buy button and any payment notice stay
        // visible while the form scrolls.
        MarketPurchaseBar(state = state, purchaseEnabled = canBuy, onBuy = onBuy)
    }
}

@Composable
private fun MarketProductInfo(detail: MobileMarketDetail) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = detail.title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold
        )
        // A blank subtitle is skipped and leaves no gap.
        if (detail.subtitle.isNotBlank()) {
            Text(
                text = detail.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
        Text(
            text = detail.price,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        // The fee line needs both the flag and non-blank text; an enabled fee with empty text
        // shows nothing.
        if (detail.feeEnabled && detail.feeText.isNotBlank()) {
            Text(
                text = detail.feeText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MarketProductLabel(text = detail.kindLabel)
            // The second label is built from stockMode and stockCount by marketStockLabel, not
            // read from a field.
            MarketProductLabel(text = marketStockLabel(detail))
        }
    }
}

@Composable
private fun MarketProductLabel(text: String) {
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
private fun MarketProductDescription(description: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "商品说明",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(text = description, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun MarketSellerInfo(detail: MobileMarketDetail) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = "卖家空间",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = 1.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = detail.sellerSpace.name,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleMedium
                )
                // A null description and a blank one are handled the same way: the line is left
                // out, and only the seller name is shown.
                detail.sellerSpace.description?.takeIf { it.isNotBlank() }?.let { description ->
                    Text(
                        text = description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

@Composable
private fun MarketPurchaseBar(
    state: MarketDetailUiState,
    purchaseEnabled: Boolean,
    onBuy: () -> Unit
) {
    Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
        Column(
            modifier = Modifier
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The code is trimmed before use, so a code that is only whitespace shows no notice at
            // all.
            state.paymentError?.trim()?.takeIf(String::isNotEmpty)?.let { errorKey ->
                MarketPaymentNotice(errorKey = errorKey)
            }
            Button(
                onClick = onBuy,
                modifier = Modifier.fillMaxWidth(),
                enabled = purchaseEnabled
            ) {
                // The spinner is shown in both busy states, so the button keeps a steady look from
                // starting the payment through to confirming it.
                if (state.paying || state.confirming) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(
                    text = when {
                        // Confirming is checked before paying, so when both flags are true the
                        // label shows the confirming text.
                        state.confirming -> "正在确认支付…"
                        state.paying -> "正在发起支付…"
                        else -> "购买"
                    }
                )
            }
        }
    }
}

@Composable
private fun MarketPaymentNotice(errorKey: String) {
    // Only this one code gets neutral colours, because it means a result is still pending; every
    // other code uses the error container colours.
    val confirming = errorKey == "MARKET_PAYMENT_CONFIRMING"
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = if (confirming) MaterialTheme.colorScheme.surfaceVariant
        else MaterialTheme.colorScheme.errorContainer
    ) {
        Text(
            text = resolveMarketPaymentError(errorKey),
            modifier = Modifier.padding(12.dp),
            color = if (confirming) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Returns true only when a listing exists, there is stock, the quantity is at least 1 and no more
 * than the stock, and, for listings that need shipping, the name, phone, region and first address
 * line are all filled in. The postal code and buyer note are never required.
 */
private fun marketCanPurchase(state: MarketDetailUiState): Boolean {
    val listing = state.listing ?: return false
    // Any stockMode other than "unlimited" counts as limited, and a null stockCount counts as
    // zero, which means sold out.
    if (listing.stockMode != "unlimited" && (listing.stockCount ?: 0.0) <= 0.0) return false
    val qty = state.quantity
    // Quantity is a Double, so 0.0 or 0.5 both fail this check.
    if (qty < 1.0) return false
    if (listing.stockMode != "unlimited") {
        // For example, with stockCount 3.0, a quantity of 4.0 returns false and 3.0 passes. A null
        // count never gets here, because it was already rejected above.
        listing.stockCount?.takeIf { qty > it }?.let { return false }
    }
    // Blank means empty or whitespace only, so a name made only of spaces still blocks the
    // purchase.
    if (listing.needsShippingAddress) {
        if (state.receiverName.isBlank()) return false
        if (state.receiverPhone.isBlank()) return false
        if (state.selectedRegion == null) return false
        if (state.addressLine1.isBlank()) return false
    }
    return true
}

/**
 * Uses the same "unlimited" test as marketCanPurchase, so the label matches whether buying is
 * allowed.
 */
private fun marketStockLabel(listing: MobileMarketDetail): String = if (
    listing.stockMode == "unlimited"
) {
    "库存充足"
} else {
    val stock = listing.stockCount ?: 0.0
    // toInt drops the fraction, so a stockCount of 2.7 is shown as 2. A zero or null count shows
    // the sold-out label instead.
    if (stock <= 0.0) "已售罄" else "库存 ${stock.toInt()}"
}

@Composable
private fun MarketDetailLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        CircularProgressIndicator()
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "正在加载商品信息…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun MarketDetailError(message: String, onRetry: () -> Unit) {
    // spacedBy with CenterVertically spaces the title, message and retry button 12dp apart and
    // centres them as a group.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
    ) {
        Text(
            text = "暂时无法加载商品",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        OutlinedButton(onClick = onRetry) {
            Text("重试")
        }
    }
}

/**
 * The code is trimmed again so this function also works on its own. Known market codes map to
 * fixed messages, and any other code goes to wechatPayDisplayMessage. The confirming code here
 * must match the string that MarketPaymentNotice checks to choose its colours.
 */
private fun resolveMarketPaymentError(code: String): String = when (code.trim()) {
    "CREATE_MARKET_PURCHASE_FAILED" -> "暂时无法创建订单，请稍后重试。"
    "SHIPPING_ADDRESS_REQUIRED" -> "请完整填写收货信息。"
    "MARKET_ORDER_CANCELLED" -> "该订单已取消。"
    "MARKET_ORDER_REFUNDED" -> "该订单已退款。"
    "MARKET_STOCK_NOT_ENOUGH" -> "商品库存不足。"
    "MARKET_PAYMENT_CONFIRMING" -> "支付结果正在确认，可稍后在「我的购买」中查看订单状态。"
    "INVALID_MARKET_QUANTITY" -> "购买数量不正确。"
    else -> wechatPayDisplayMessage(code)
}
