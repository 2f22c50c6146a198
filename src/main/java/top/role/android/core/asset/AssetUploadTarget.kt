/*
 * Serializable record of the storage location and naming that an upload is sent to.
 */
package top.role.android.core.asset

import kotlinx.serialization.Serializable

@Serializable
data class AssetUploadTarget(
    val bucket: String,
    val region: String,
    val objectKey: String,
    val fileName: String,
    val scene: String,
)
