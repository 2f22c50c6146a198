/*
 * Upload options whose defaults are private access, null scene and size limit, and an empty MIME
 * set.
 */
package top.role.android.core.asset

data class AssetUploadOptions(
    val accessMode: AssetAccessMode = AssetAccessMode.Private,
    val scene: String? = null,
    val allowedMimes: Set<String> = emptySet(),
    val maxBytes: Long? = null,
)
