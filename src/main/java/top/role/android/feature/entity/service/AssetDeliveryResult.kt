/*
 * Holds one delivered asset's id, access mode and URL; expiresSec becomes null when missing from
 * decoded input.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

@Serializable
data class AssetDeliveryResult(
    val assetId: String,
    val accessMode: String,
    val url: String,
    val expiresSec: Double? = null,
)
