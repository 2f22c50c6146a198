/*
 * Converts decoded image responses into domain models, throwing IllegalStateException when a
 * required value is missing, blank or not recognised. Each mapper is a standalone extension; none
 * shares state or depends on call order.
 */
package top.role.android.core.data.image.remote

import top.role.android.core.model.image.MobileImageAsset
import top.role.android.core.model.image.MobileImagePreview
import top.role.android.core.model.image.MobileImageScene
import top.role.android.core.model.image.MobileImageUploadAuth
import top.role.android.core.model.image.MobileImageVariantKind

/**
 * An unrecognised scene throws instead of yielding null. A null or blank mime becomes
 * "image/jpeg". The Double dimensions truncate through toInt, so 1024.0 becomes 1024 and 1.9
 * becomes 1.
 */
internal fun RemoteImageAsset.toDomain(): MobileImageAsset {
    return MobileImageAsset(
        id = id,
        scene = checkNotNull(MobileImageScene.fromRaw(scene)) { "UNSUPPORTED_IMAGE_SCENE: $scene" },
        provider = provider,
        accessMode = accessMode,
        objectKey = objectKey,
        providerPath = providerPath,
        folderPath = folderPath,
        mime = mime?.takeIf { it.isNotBlank() } ?: "image/jpeg",
        width = width?.toInt(),
        height = height?.toInt(),
        bytes = bytes?.toLong(),
    )
}

/**
 * Unlike the asset mapper, a null or blank folderPath throws here rather than passing through. The
 * scene check matches the asset mapper.
 */
internal fun RemoteImageUploadAuth.toDomain(): MobileImageUploadAuth {
    return MobileImageUploadAuth(
        scene = checkNotNull(MobileImageScene.fromRaw(scene)) { "UNSUPPORTED_IMAGE_SCENE: $scene" },
        provider = provider,
        accessMode = accessMode,
        uploadUrl = uploadUrl,
        formData = formData,
        objectKey = objectKey,
        providerPath = providerPath,
        folderPath = folderPath?.takeIf { it.isNotBlank() } ?: error("IMAGE_UPLOAD_FOLDER_PATH_MISSING"),
        fileName = fileName,
        bucket = bucket,
        region = region,
        endpoint = endpoint,
        cdnUrl = cdnUrl,
        originUrl = originUrl,
        expiresAt = expiresAt?.toLong(),
    )
}

/**
 * Only the url is checked for null or blank. The kind value goes to fromRaw without a null check.
 */
internal fun RemoteImagePreview.toDomain(): MobileImagePreview {
    return MobileImagePreview(
        imageId = imageId,
        kind = MobileImageVariantKind.fromRaw(kind),
        url = url?.takeIf { it.isNotBlank() } ?: error("IMAGE_PREVIEW_URL_MISSING"),
        expiresSec = expiresSec.toInt(),
    )
}
