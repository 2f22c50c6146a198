/*
 * Copies images from content URIs into a private app folder under random names, and deletes them
 * by path. importImage creates the folder if needed, streams the source into a new file and
 * returns its absolute path. All disk work runs on the IO dispatcher.
 */
package top.role.android.core.data.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalImageFileStore(
    context: Context,
    private val contentResolver: ContentResolver
) {
    private val rootDirectory = File(context.applicationContext.filesDir, "note-images")

    suspend fun importImage(sourceUri: Uri, mime: String): String = withContext(Dispatchers.IO) {
        ensureDirectory()
        // Each import gets a fresh UUID name, so earlier copies are not overwritten.
        val outputFile = File(rootDirectory, buildFileName(mime))
        val inputStream = contentResolver.openInputStream(sourceUri)
            ?: error("IMAGE_SOURCE_OPEN_FAILED")
        try {
            inputStream.use { input ->
                outputFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            outputFile.absolutePath
        } catch (error: Throwable) {
            // Drop the partially written copy before rethrowing.
            runCatching { outputFile.delete() }
            throw error
        }
    }

    suspend fun delete(localPath: String) {
        withContext(Dispatchers.IO) {
            // Blank paths are ignored, and delete failures are swallowed, so a missing file raises
            // no error.
            if (localPath.isBlank()) return@withContext
            runCatching { File(localPath).delete() }
        }
    }

    private fun ensureDirectory() {
        if (rootDirectory.exists()) return
        // mkdirs returns false if the folder appeared in the meantime, so existence is checked
        // again.
        check(rootDirectory.mkdirs() || rootDirectory.exists()) {
            "NOTE_IMAGE_DIRECTORY_CREATE_FAILED"
        }
    }

    private fun buildFileName(mime: String): String {
        // For example, "IMAGE/HEIF" lowercases to image/heif and gets .heic, while unknown types
        // fall back to jpg.
        val extension = when (mime.lowercase()) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic" -> "heic"
            "image/heif" -> "heic"
            else -> "jpg"
        }
        return "${UUID.randomUUID()}.$extension"
    }
}
