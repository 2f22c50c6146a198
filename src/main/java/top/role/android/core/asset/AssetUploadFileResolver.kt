/*
 * Copies a content URI chosen for upload into a temporary file in the app cache after checking its
 * type and size. resolve runs on the IO dispatcher. It reads the display name and size from the
 * content resolver, settles on a MIME type and checks it against the options. It then streams the
 * bytes into a new temp file while counting them. The result pairs the cached file with its name,
 * MIME type and copied length. On any failure the temp file is deleted and the error is rethrown.
 */
package top.role.android.core.asset

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class AssetUploadFileResolver(context: Context) {
    private val appContext = context.applicationContext
    private val resolver = appContext.contentResolver
    /**
     * All temp copies share this cache subdirectory, and resolve creates it on demand.
     */
    private val cacheDirectory = File(appContext.cacheDir, "asset-uploads")

    suspend fun resolve(
        uri: Uri,
        options: AssetUploadOptions,
    ): ResolvedAssetUploadFile = withContext(Dispatchers.IO) {
        val metadata = readMetadata(uri)
        val fileName = metadata.fileName
        val mimeType = resolveMime(uri, fileName)
        // A null limit falls back to 100 MiB (100 × 1024 × 1024 bytes), while an explicit zero or
        // negative limit fails the require below.
        val maxBytes = options.maxBytes ?: DEFAULT_MAX_BYTES
        require(maxBytes > 0) { "Invalid file size limit" }
        validateMime(mimeType, options)
        // The check fails early when the provider reports a size; a missing size skips it, and the
        // copy loop enforces the limit instead.
        metadata.bytes?.let { size ->
            check(size <= maxBytes) { "文件大小超过限制" }
        }
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw IllegalStateException("无法创建上传缓存目录")
        }
        val cachedFile = File.createTempFile("asset-", ".upload", cacheDirectory)
        try {
            var copiedBytes = 0L
            val input = resolver.openInputStream(uri)
                ?: throw IllegalStateException("无法读取文件")
            input.use { source ->
                cachedFile.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    // Copy while enforcing the size limit, since the reported size may be missing or wrong
                    while (true) {
                        // This lets cancellation stop a long copy between 64 KiB chunks.
                        currentCoroutineContext().ensureActive()
                        val read = source.read(buffer)
                        if (read < 0) break
                        copiedBytes += read
                        check(copiedBytes <= maxBytes) { "文件大小超过限制" }
                        output.write(buffer, 0, read)
                    }
                }
            }
            // Empty content is rejected even though it passes the size limit.
            check(copiedBytes > 0) { "文件内容为空" }
            ResolvedAssetUploadFile(
                cachedFile,
                fileName,
                mimeType,
                copiedBytes,
            )
        } catch (error: Throwable) {
            // The partial copy is removed, so failed or cancelled uploads leave no file in the
            // cache.
            cachedFile.delete()
            throw error
        }
    }

    private fun readMetadata(uri: Uri): FileMetadata {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        var fileName: String? = null
        var bytes: Long? = null
        resolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                fileName = if (nameIndex >= 0 && !cursor.isNull(nameIndex)) cursor.getString(nameIndex) else null
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    // A negative reported size is treated as unknown.
                    bytes = cursor.getLong(sizeIndex).takeIf { it >= 0 }
                }
            }
        }
        // A missing or blank name becomes a fixed placeholder, so fileName is never empty.
        val safeFileName = fileName?.trim().orEmpty().ifEmpty { "未命名文件" }
        return FileMetadata(fileName = safeFileName, bytes = bytes)
    }

    private fun resolveMime(uri: Uri, fileName: String): String {
        val candidate = resolver.getType(uri)
            ?.substringBefore(';')
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it.isNotEmpty() }
        // A generic octet-stream type from the provider is not kept as final: report.pdf reported
        // as octet-stream becomes application/pdf, and a file with no type at all falls back to
        // octet-stream.
        if (candidate != null && candidate != "application/octet-stream") return candidate
        return when {
            fileName.endsWith(".pdf", ignoreCase = true) -> "application/pdf"
            candidate != null -> candidate
            else -> "application/octet-stream"
        }
    }

    private fun validateMime(mimeType: String, options: AssetUploadOptions) {
        // An empty allow-list accepts any MIME type.
        check(options.allowedMimes.isEmpty() || mimeType in options.allowedMimes) {
            "不支持该文件格式"
        }
    }

    private data class FileMetadata(
        val fileName: String,
        val bytes: Long?,
    )

    companion object {
        const val DEFAULT_MAX_BYTES = 100L * 1024L * 1024L
    }
}
