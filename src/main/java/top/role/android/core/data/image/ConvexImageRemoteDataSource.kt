package top.role.android.core.data.image

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.data.image.remote.RemoteImageAsset
import top.role.android.core.data.image.remote.RemoteImagePreview
import top.role.android.core.data.image.remote.RemoteImageUploadAuth
import top.role.android.core.data.image.remote.toDomain
import top.role.android.core.model.image.MobileImageAsset
import top.role.android.core.model.image.MobileImagePreview
import top.role.android.core.model.image.MobileImageScene
import top.role.android.core.model.image.MobileImageUploadAuth
import top.role.android.core.model.image.MobileImageVariantKind

class ConvexImageRemoteDataSource(
    private val convexClient: ConvexMobileClient
) : ImageRemoteDataSource {
    override suspend fun createUploadAuth(
        scene: MobileImageScene,
        mime: String,
        bytes: Long,
        fileName: String?
    ): MobileImageUploadAuth {
        // A null or blank fileName is omitted entirely rather than sent empty, and bytes goes out
        // as a Double, so 1048576L is sent as 1048576.0.
        val args = buildMap<String, Any> {
            put("scene", scene.rawValue)
            put("mime", mime)
            put("bytes", bytes.toDouble())
            if (!fileName.isNullOrBlank()) {
                put("fileName", fileName)
            }
        }
        return convexClient.rawClient.action<RemoteImageUploadAuth>(
            "mobile/android/image:createMobileImageUploadAuth",
            args
        ).toDomain()
    }

    override suspend fun recordUpload(
        scene: MobileImageScene,
        objectKey: String,
        providerPath: String?,
        folderPath: String?,
        fileName: String?,
        mime: String,
        width: Int?,
        height: Int?,
        bytes: Long?,
        bucket: String?,
        region: String?,
        endpoint: String?,
        cdnUrl: String?,
        originUrl: String?
    ): MobileImageAsset {
        // Throws IllegalArgumentException before any network call when objectKey is empty or
        // whitespace only.
        require(objectKey.isNotBlank()) { "IMAGE_OBJECT_KEY_REQUIRED" }
        val args = buildMap<String, Any> {
            put("scene", scene.rawValue)
            put("objectKey", objectKey)
            if (!providerPath.isNullOrBlank()) put("providerPath", providerPath)
            if (!folderPath.isNullOrBlank()) put("folderPath", folderPath)
            if (!fileName.isNullOrBlank()) put("fileName", fileName)
            put("mime", mime)
            // Null width, height and bytes are left out of the map, while present Int or Long
            // values are converted to Double, as createUploadAuth does with its bytes.
            width?.let { put("width", it.toDouble()) }
            height?.let { put("height", it.toDouble()) }
            bytes?.let { put("bytes", it.toDouble()) }
            if (!bucket.isNullOrBlank()) put("bucket", bucket)
            if (!region.isNullOrBlank()) put("region", region)
            if (!endpoint.isNullOrBlank()) put("endpoint", endpoint)
            if (!cdnUrl.isNullOrBlank()) put("cdnUrl", cdnUrl)
            if (!originUrl.isNullOrBlank()) put("originUrl", originUrl)
        }
        // Recording uses a mutation, while the other two calls use actions.
        return convexClient.rawClient.mutation<RemoteImageAsset>(
            "mobile/android/image:recordMobileImageUpload",
            args
        ).toDomain()
    }

    override suspend fun getPreviewUrl(
        imageId: String,
        kind: MobileImageVariantKind
    ): MobileImagePreview {
        // Rejects a blank id before calling the backend, and kind is sent as its rawValue.
        require(imageId.isNotBlank()) { "IMAGE_ID_REQUIRED" }
        return convexClient.rawClient.action<RemoteImagePreview>(
            "mobile/android/image:getMobileImagePreviewUrl",
            mapOf(
                "imageId" to imageId,
                "kind" to kind.rawValue
            )
        ).toDomain()
    }
}
