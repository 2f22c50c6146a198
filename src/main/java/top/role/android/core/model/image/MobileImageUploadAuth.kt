/*
 * Groups the upload parameters for one scene: uploadUrl, formData fields, objectKey, and optional
 * storage and expiry details.
 */
package top.role.android.core.model.image

data class MobileImageUploadAuth(
    val scene: MobileImageScene,
    val provider: String,
    val accessMode: String,
    val uploadUrl: String,
    val formData: Map<String, String>,
    val objectKey: String,
    val providerPath: String?,
    val folderPath: String,
    val fileName: String,
    val bucket: String?,
    val region: String?,
    val endpoint: String?,
    val cdnUrl: String?,
    val originUrl: String?,
    val expiresAt: Long?
)
