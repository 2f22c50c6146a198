/*
 * Collects the MIME type, byte size, file name and pixel dimensions of an image URI, working on
 * the IO dispatcher. Plain file URIs are read through `java.io.File`, and other schemes go through
 * the `ContentResolver`. Each lookup turns its own failures into null or a fallback value. The
 * exception is the byte size: `inspect` tries the cursor size, then the file length, then the
 * asset descriptor length, and throws if none of them gives a positive number.
 */
package top.role.android.core.data.image

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class AndroidImageSourceInspector(
    private val contentResolver: ContentResolver,
) : ImageSourceInspector {
    override suspend fun inspect(sourceUri: Uri): ImageSourceInfo = withContext(Dispatchers.IO) {
        val mime = resolveMime(sourceUri)
        val openableMetadata = readOpenableMetadata(sourceUri)
        val imageSize = readImageDimensions(sourceUri)
        // The first non-null source wins. A content URI whose provider reports no SIZE column
        // falls through `readFileBytes` (null for non-file schemes) to the descriptor length.
        val bytes = openableMetadata.bytes
            ?: readFileBytes(sourceUri)
            ?: readBytesFromDescriptor(sourceUri)
            ?: throw IllegalStateException("IMAGE_SIZE_UNAVAILABLE")
        check(bytes > 0) { "IMAGE_SIZE_INVALID" }
        ImageSourceInfo(
            mime = mime,
            bytes = bytes,
            fileName = openableMetadata.fileName ?: resolveFileName(sourceUri),
            width = imageSize.first,
            height = imageSize.second,
        )
    }

    /**
     * When the resolver gives nothing, the MIME type is guessed from the lowercased path
     * extension. For example, "shot.PNG" becomes "png" and maps to image/png, while a path with no
     * dot yields "" and falls to image/jpeg.
     */
    private fun resolveMime(sourceUri: Uri): String = runCatching {
        contentResolver.getType(sourceUri)
    }.getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: when (sourceUri.path?.substringAfterLast(".", "")?.lowercase()) {
            "png" -> "image/png"
            "webp" -> "image/webp"
            "heic" -> "image/heic"
            "heif" -> "image/heif"
            else -> "image/jpeg"
        }

    private fun readOpenableMetadata(sourceUri: Uri): OpenableMetadata = if (sourceUri.scheme == "file") {
        OpenableMetadata(
            fileName = resolveFileName(sourceUri),
            bytes = readFileBytes(sourceUri),
        )
    } else {
        runCatching {
            contentResolver.query(
                sourceUri,
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                null,
                null,
                null,
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                OpenableMetadata(
                    fileName = nameIndex.takeIf { it >= 0 && !cursor.isNull(it) }?.let(cursor::getString),
                    bytes = sizeIndex.takeIf { it >= 0 && !cursor.isNull(it) }
                        ?.let(cursor::getLong)
                        ?.takeIf { it > 0 },
                )
            }
        }.getOrNull() ?: OpenableMetadata(null, null)
    }

    private fun readImageDimensions(sourceUri: Uri): Pair<Int?, Int?> = runCatching {
        // With `inJustDecodeBounds` set, only the header is parsed to fill `outWidth` and
        // `outHeight`, and no bitmap memory is allocated. Non-positive values mean undecodable, so
        // they become null.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        openInputStream(sourceUri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, bounds)
        }
        bounds.outWidth.takeIf { it > 0 } to bounds.outHeight.takeIf { it > 0 }
    }.getOrElse {
        null to null
    }

    private fun readFileBytes(sourceUri: Uri): Long? {
        if (sourceUri.scheme != "file") return null
        val path = sourceUri.path?.takeIf { it.isNotBlank() } ?: return null
        // `File.length()` returns 0 for a missing file, which `takeIf` turns into null.
        return runCatching { File(path).length().takeIf { it > 0 } }.getOrNull()
    }

    private fun readBytesFromDescriptor(sourceUri: Uri): Long? = if (sourceUri.scheme == "file") {
        null
    } else {
        runCatching {
            // The descriptor length can be negative when unknown, and that case becomes null.
            contentResolver.openAssetFileDescriptor(sourceUri, "r")?.use { descriptor ->
                descriptor.length.takeIf { it > 0 }
            }
        }.getOrNull()
    }

    private fun resolveFileName(sourceUri: Uri): String? {
        if (sourceUri.scheme != "file") return null
        val path = sourceUri.path ?: return null
        return File(path).name.takeIf { it.isNotBlank() }
    }

    private fun openInputStream(sourceUri: Uri): InputStream? = if (sourceUri.scheme == "file") {
        // The `return null` exits `openInputStream` itself, leaving `readImageDimensions` with
        // null width and height.
        val path = sourceUri.path?.takeIf { it.isNotBlank() } ?: return null
        FileInputStream(File(path))
    } else {
        contentResolver.openInputStream(sourceUri)
    }

    private data class OpenableMetadata(
        val fileName: String?,
        val bytes: Long?,
    )
}
