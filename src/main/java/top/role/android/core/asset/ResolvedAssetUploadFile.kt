/*
 * A file chosen for upload, copied by AssetUploadFileResolver into the app cache, with its display
 * name, MIME type and copied length. cleanup deletes the cached copy once the upload is over.
 */
package top.role.android.core.asset

import java.io.File

data class ResolvedAssetUploadFile(
    val file: File,
    val fileName: String,
    val mime: String,
    val bytes: Long,
) {
    fun cleanup() {
        file.delete()
    }
}
