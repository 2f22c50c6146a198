/*
 * Streams an image from a file path or a ContentResolver URI into an OkHttp request body, copying
 * it in 8 KiB chunks.
 */
package top.role.android.core.data.image

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

internal class UriRequestBody(
    private val contentResolver: ContentResolver,
    private val sourceUri: Uri,
    private val contentType: String,
    private val bytes: Long,
) : RequestBody() {
    /**
     * Returns null if the stored string does not parse as a media type.
     */
    override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

    override fun contentLength(): Long = bytes

    override fun writeTo(sink: BufferedSink) {
        // If no stream opens, the error call below throws IllegalStateException with that message.
        openInputStream()?.use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 at end of stream.
                if (read < 0) break
                sink.write(buffer, 0, read)
            }
        } ?: error("IMAGE_SOURCE_OPEN_FAILED")
    }

    private fun openInputStream(): InputStream? {
        // A missing or blank file path yields null rather than an exception.
        if (sourceUri.scheme == "file") {
            return sourceUri.path
                ?.takeIf { it.isNotBlank() }
                ?.let(::File)
                ?.inputStream()
        }
        return contentResolver.openInputStream(sourceUri)
    }
}
