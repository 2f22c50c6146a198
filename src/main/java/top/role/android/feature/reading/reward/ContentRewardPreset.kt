/*
 * Kotlinx-serializable reward preset: a key and label with a Double amount and sort order.
 */
package top.role.android.feature.reading.reward

import kotlinx.serialization.Serializable

@Serializable
data class ContentRewardPreset(
    val key: String,
    val amountC: Double,
    val label: String,
    val sortOrder: Double,
)
