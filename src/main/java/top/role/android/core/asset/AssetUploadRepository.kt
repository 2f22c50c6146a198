/*
 * Wraps the two backend actions around an asset upload. prepare sends the file's name, type, size
 * and access options and returns a PreparedAssetUpload. finalize reads that prepared record
 * through PendingAssetFinalize, so it must come after prepare, and then turns the returned id into
 * an AssetUploadResult.
 */
package top.role.android.core.asset

import top.role.android.core.convex.ConvexMobileClient

class AssetUploadRepository(
    private val convexClient: ConvexMobileClient,
) {
    suspend fun prepare(
        fileName: String,
        mime: String,
        bytes: Long,
        options: AssetUploadOptions,
    ): PreparedAssetUpload {
        val args = buildMap<String, Any> {
            put("fileName", fileName)
            put("mime", mime)
            put("bytes", bytes.toDouble())
            put("accessMode", options.accessMode.value)
            // A scene that is blank after trimming is left out entirely; for example, "  home " is
            // sent as "home".
            options.scene?.trim()?.takeIf { it.isNotEmpty() }?.let { put("scene", it) }
        }
        return convexClient.rawClient.action("mobile/native/asset/upload:prepareAssetUpload", args)
    }

    internal suspend fun finalize(
        pending: PendingAssetFinalize,
    ): AssetUploadResult {
        val prepared = pending.prepared
        val target = prepared.target
        // The recorded MIME comes from the prepared upload's Content-Type header, matched
        // case-insensitively, not from prepare's mime argument. If that header is absent, this
        // throws IllegalStateException.
        val uploadedMime = prepared.upload.headers.entries.firstOrNull { (name, _) ->
            name.equals("Content-Type", ignoreCase = true)
        }?.value ?: error("Missing upload Content-Type")

        // Only the asset id comes back from this action; the other result fields echo the prepared
        // target.
        val assetId = convexClient.rawClient.action<String>(
            "mobile/native/asset/upload:finalizeAssetUpload",
            mapOf(
                "accessMode" to prepared.accessMode,
                "scene" to target.scene,
                "objectKey" to target.objectKey,
                "bucket" to target.bucket,
                "region" to target.region,
                "fileName" to target.fileName,
                "mime" to uploadedMime,
                "bytes" to pending.bytes.toDouble(),
            ),
        )

        return AssetUploadResult(
            assetId = assetId,
            fileName = target.fileName,
            mime = uploadedMime,
            bytes = pending.bytes,
            accessMode = prepared.accessMode,
            scene = target.scene,
            objectKey = target.objectKey,
        )
    }
}
