/*
 * Carries a finalized upload's asset id plus the metadata sent to finalize it.
 */
package top.role.android.core.asset

data class AssetUploadResult(
    val assetId: String,
    val fileName: String,
    val mime: String,
    val bytes: Long,
    val accessMode: String,
    val scene: String,
    val objectKey: String,
)
