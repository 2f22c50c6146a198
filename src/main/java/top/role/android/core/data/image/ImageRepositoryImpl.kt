/*
 * Runs a private image upload as three ordered steps: get upload authorization from the remote
 * source, send the bytes with the object uploader, then record the upload remotely. Metadata comes
 * from the source inspector unless the caller supplies it.
 */
package top.role.android.core.data.image

import android.net.Uri
import top.role.android.core.model.image.MobileImageAsset
import top.role.android.core.model.image.MobileImagePreview
import top.role.android.core.model.image.MobileImageScene
import top.role.android.core.model.image.MobileImageVariantKind

class ImageRepositoryImpl(
    private val remoteDataSource: ImageRemoteDataSource,
    private val objectUploader: ImageObjectUploader,
    private val sourceInspector: ImageSourceInspector
) : ImageRepository {
    override suspend fun uploadPrivateImage(sourceUri: Uri, scene: MobileImageScene): MobileImageAsset {
        val sourceInfo = sourceInspector.inspect(sourceUri)
        return uploadPrivateImage(sourceUri, sourceInfo, scene)
    }

    override suspend fun uploadPrivateImage(
        sourceUri: Uri,
        sourceInfo: ImageSourceInfo,
        scene: MobileImageScene
    ): MobileImageAsset {
        // A zero or negative size fails with IllegalArgumentException before any remote call, so
        // no authorization is requested.
        require(sourceInfo.bytes > 0) { "IMAGE_SIZE_INVALID" }
        val auth = remoteDataSource.createUploadAuth(
            scene = scene,
            mime = sourceInfo.mime,
            bytes = sourceInfo.bytes,
            fileName = sourceInfo.fileName
        )
        // Throws IllegalStateException if the granted access mode is anything but "private", so
        // the object upload never starts.
        check(auth.accessMode == "private") { "IMAGE_UPLOAD_AUTH_NOT_PRIVATE" }
        objectUploader.upload(sourceUri, sourceInfo.mime, sourceInfo.bytes, auth)
        // Recording must follow the upload; storage location fields come from the authorization,
        // while mime, size and dimensions come from the source info.
        return remoteDataSource.recordUpload(
            scene = scene,
            objectKey = auth.objectKey,
            providerPath = auth.providerPath,
            folderPath = auth.folderPath,
            fileName = auth.fileName,
            mime = sourceInfo.mime,
            width = sourceInfo.width,
            height = sourceInfo.height,
            bytes = sourceInfo.bytes,
            bucket = auth.bucket,
            region = auth.region,
            endpoint = auth.endpoint,
            cdnUrl = auth.cdnUrl,
            originUrl = auth.originUrl
        )
    }

    @Throws(dev.convex.android.InternalError::class)
    override suspend fun getPreviewUrl(imageId: String, kind: MobileImageVariantKind): MobileImagePreview {
        // Empty or whitespace-only ids fail locally without any remote call.
        require(imageId.isNotBlank()) { "IMAGE_ID_REQUIRED" }
        return remoteDataSource.getPreviewUrl(imageId, kind)
    }
}
