/*
 * Exposes private image uploads from a content Uri and preview lookup by image id, without callers
 * handling authorization, transfer or recording.
 */
package top.role.android.core.data.image

import android.net.Uri
import top.role.android.core.model.image.MobileImageAsset
import top.role.android.core.model.image.MobileImagePreview
import top.role.android.core.model.image.MobileImageScene
import top.role.android.core.model.image.MobileImageVariantKind

interface ImageRepository {
    suspend fun uploadPrivateImage(sourceUri: Uri, scene: MobileImageScene): MobileImageAsset

    /**
     * This overload is for callers that already hold the source metadata, so the Uri is not
     * inspected again.
     */
    suspend fun uploadPrivateImage(
        sourceUri: Uri,
        sourceInfo: ImageSourceInfo,
        scene: MobileImageScene
    ): MobileImageAsset

    @Throws(dev.convex.android.InternalError::class)
    suspend fun getPreviewUrl(
        imageId: String,
        kind: MobileImageVariantKind = MobileImageVariantKind.Original
    ): MobileImagePreview
}
