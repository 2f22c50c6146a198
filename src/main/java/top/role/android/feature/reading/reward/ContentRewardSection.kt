/*
 * The reward area under reading content: the reward totals, the presets to choose from, a confirm
 * button for the chosen preset, and the outcome of the last send. A send that fails for lack of
 * credits offers onPurchaseCredits when the caller gives one. The section shows nothing until a
 * panel with rewards enabled has loaded.
 */
package top.role.android.feature.reading.reward

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own: chip taps, confirm, clearing and purchase go out through the
 * callbacks, and the section redraws from the next ContentRewardUiState it is given.
 */
@Composable
fun ContentRewardSection(
    state: ContentRewardUiState,
    onSelectPreset: (String) -> Unit,
    onConfirmReward: () -> Unit,
    onClearResult: () -> Unit,
    onPurchaseCredits: (() -> Unit)? = null,
) {
    // Returning early emits no layout at all, so a null or disabled panel leaves no empty gap
    // under the content.
    val panel = state.panel ?: return
    if (!panel.enabled) return
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both totals pass through toInt() before display, so they appear as whole numbers.
        Text(
            text = "支持作者 · 已有 ${panel.rewardCount.toInt()} 次支持，共 ${panel.rewardAmountC.toInt()} Credits",
            style = MaterialTheme.typography.labelLarge,
        )
        // The owner sees the totals and any result, but no presets and no confirm button.
        if (!panel.isOwner) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips follow sortOrder rather than list order, and sortedBy keeps the incoming
                // order among equal sortOrder values. A chip is selected when its key equals
                // selectedPresetKey, and every chip is disabled while canReward is false.
                panel.presets.sortedBy { it.sortOrder }.forEach { preset ->
                    FilterChip(
                        selected = preset.key == state.selectedPresetKey,
                        onClick = { onSelectPreset(preset.key) },
                        enabled = state.canReward,
                        label = { Text(preset.label) },
                    )
                }
            }
            // weight(1f) gives the credits text the free width, which pushes the confirm button to
            // the row's end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "可用 ${panel.spendableCredits.toInt()} Credits",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The selected preset is sent only on this confirm, never on the chip tap itself.
                TextButton(
                    onClick = onConfirmReward,
                    enabled = state.canReward && state.selectedPreset != null,
                ) {
                    Text("确认支持")
                }
            }
        }
        // SUCCESS shows thanks, null shows nothing, and every other result shows errorMessage with
        // a close button. With a null errorMessage, orEmpty still draws an empty text beside that
        // button.
        when (state.actionResult) {
            ContentRewardActionResult.SUCCESS -> Text(
                text = "感谢你的支持",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
            null -> Unit
            else -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = state.errorMessage.orEmpty(),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                // The purchase button appears only for INSUFFICIENT_CREDITS, and only when the
                // caller passed a handler. Other failures show just the message.
                if (state.actionResult == ContentRewardActionResult.INSUFFICIENT_CREDITS && onPurchaseCredits != null) {
                    TextButton(onClick = onPurchaseCredits) {
                        // The icon has no content description because the text next to it already
                        // names the action.
                        Icon(
                            Icons.Outlined.AddCircleOutline,
                            null,
                            Modifier.size(16.dp)
                        )
                        Text(
                            "获取 Credits",
                            modifier = Modifier.padding(start = 4.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // The row stays until the caller's state returns a null actionResult after
                // onClearResult.
                IconButton(onClick = onClearResult) {
                    Icon(
                        Icons.Outlined.Close,
                        "关闭错误提示",
                        Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }

}
