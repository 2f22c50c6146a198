/*
 * Renders the purchase form on a market listing's detail screen as a stateless composable: every
 * shown value comes in as a parameter and every edit or tap goes out through a callback, so the
 * caller owns the state. MarketPurchaseSection stacks a title, QuantityRow, an optional shipping
 * block and a buyer note. The shipping block, with its RegionField, appears only for listings that
 * need an address. One enabled flag gates every input together.
 */
package top.role.android.feature.market.detail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import top.role.android.core.model.market.MobileMarketDetail
import top.role.android.core.model.region.MarketRegionSelection

/**
 * Draws the fields from the given values only. Typed text or a button tap reaches the screen only
 * through the matching callback, and a field shows the change once the caller passes the new value
 * back in.
 */
@Composable
fun MarketPurchaseSection(
    listing: MobileMarketDetail,
    quantity: Double,
    selectedRegion: MarketRegionSelection?,
    receiverName: String,
    receiverPhone: String,
    addressLine1: String,
    postalCode: String,
    buyerNote: String,
    enabled: Boolean,
    onDecreaseQuantity: () -> Unit,
    onIncreaseQuantity: () -> Unit,
    onRegionClick: () -> Unit,
    onReceiverNameChange: (String) -> Unit,
    onReceiverPhoneChange: (String) -> Unit,
    onAddressLine1Change: (String) -> Unit,
    onPostalCodeChange: (String) -> Unit,
    onBuyerNoteChange: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "购买信息",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )

        // Stock and multi-quantity rules are read from listing here; this section does not change
        // quantity itself.
        QuantityRow(
            listing = listing,
            quantity = quantity,
            enabled = enabled,
            onDecrease = onDecreaseQuantity,
            onIncrease = onIncreaseQuantity,
        )

        // When the listing needs no address, none of these fields or their divider are composed,
        // and their values are neither shown nor edited.
        if (listing.needsShippingAddress) {
            HorizontalDivider()
            Text(
                text = "收货信息",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Medium,
            )
            OutlinedTextField(
                value = receiverName,
                onValueChange = onReceiverNameChange,
                enabled = enabled,
                label = { Text("收件人") },
                placeholder = { Text("请输入收件人姓名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The phone keyboard type only changes the on-screen keyboard and does not filter what
            // is typed.
            OutlinedTextField(
                value = receiverPhone,
                onValueChange = onReceiverPhoneChange,
                enabled = enabled,
                label = { Text("手机号") },
                placeholder = { Text("请输入手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            // Region is chosen elsewhere through onRegionClick; this field only shows the current
            // selection.
            RegionField(
                selectedRegion = selectedRegion,
                enabled = enabled,
                onClick = onRegionClick,
            )
            OutlinedTextField(
                value = addressLine1,
                onValueChange = onAddressLine1Change,
                enabled = enabled,
                label = { Text("详细地址") },
                placeholder = { Text("街道、门牌号、小区楼栋号等") },
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            // The number keyboard is only a keyboard hint, so any characters can still reach
            // onPostalCodeChange.
            OutlinedTextField(
                value = postalCode,
                onValueChange = onPostalCodeChange,
                enabled = enabled,
                label = { Text("邮政编码（选填）") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        HorizontalDivider()
        // The buyer note is shown for every listing, with or without shipping.
        OutlinedTextField(
            value = buyerNote,
            onValueChange = onBuyerNoteChange,
            enabled = enabled,
            label = { Text("买家留言（选填）") },
            placeholder = { Text("给卖家留言") },
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows the quantity and enables or disables the step buttons against stock; the callbacks decide
 * the new value.
 */
@Composable
private fun QuantityRow(
    listing: MobileMarketDetail,
    quantity: Double,
    enabled: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = "购买数量",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
            // Only limited stock shows a count, truncated to an Int. A stockCount of 7.9 shows 7,
            // and a null count shows no line.
            if (listing.stockMode != "unlimited") {
                listing.stockCount?.let { stock ->
                    Text(
                        text = "库存 ${stock.toInt()}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // Single-quantity listings get a fixed "1" and no buttons, whatever quantity was passed
        // in.
        if (listing.allowMultiQuantity) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decrease stays off at 1 or below, so a quantity of 1.0 cannot step down to 0
                // from here.
                OutlinedButton(onClick = onDecrease, enabled = enabled && quantity > 1.0) {
                    Text("-")
                }
                // Displayed as a truncated Int, so 2.7 shows as 2.
                Text(
                    text = quantity.toInt().toString(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The comparison uses the raw Double count. With stock 5 and quantity 5 the button
                // is off; at quantity 4 it is on. A null count or unlimited mode leaves no cap.
                val maxQuantity = listing.stockCount
                // With limited stock, increasing stops once the quantity reaches the stock count.
                OutlinedButton(
                    onClick = onIncrease,
                    enabled =
                        enabled &&
                            !(
                                listing.stockMode != "unlimited" &&
                                    maxQuantity != null &&
                                    quantity >= maxQuantity
                                ),
                ) {
                    Text("+")
                }
            }
        } else {
            Text(
                text = "1",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Makes the region row look like a form field while acting as a button that hands off to onClick.
 */
@Composable
private fun RegionField(
    selectedRegion: MarketRegionSelection?,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The clickable modifier covers the whole column, label included, and is inactive when enabled
    // is false.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onClick)
                .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "所在地区",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val placeholder = "请选择省 / 市 / 区县"
            // weight(1f) lets the region text take the remaining width so the arrow stays at the
            // end. Without a selection the placeholder shows in the muted variant color.
            Text(
                text = selectedRegion?.regionText ?: placeholder,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color =
                    if (selectedRegion != null) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
            Text(
                text = "›",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The divider under the row sits inside the clickable column, so taps on it also call
        // onClick.
        HorizontalDivider()
    }
}
