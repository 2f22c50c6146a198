/*
 * Serializable bundle that joins a provider and access mode with an upload instruction and its
 * target location.
 */
package top.role.android.core.asset

import kotlinx.serialization.Serializable

@Serializable
data class PreparedAssetUpload(
    val provider: String,
    val accessMode: String,
    val upload: AssetUploadInstruction,
    val target: AssetUploadTarget,
)
