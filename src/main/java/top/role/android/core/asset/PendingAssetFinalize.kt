/*
 * Pairs a prepared upload with a byte count, and is visible only within this module.
 */
package top.role.android.core.asset

internal data class PendingAssetFinalize(
    val prepared: PreparedAssetUpload,
    val bytes: Long,
)
