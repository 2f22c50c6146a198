/*
 * Uploads an image read from a URI to the `uploadUrl` in the given auth, as a multipart form POST
 * run on the IO dispatcher. The form fields from `auth.formData` go in first, then one part named
 * "file" whose body is a `UriRequestBody` built from the URI, MIME type and byte count. A response
 * that is not successful becomes an exception whose message holds the HTTP code and, when present,
 * the start of the response body.
 */
package top.role.android.core.data.image

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import top.role.android.core.model.image.MobileImageUploadAuth

class AliyunOssImageUploader(
    private val contentResolver: ContentResolver,
    private val httpClient: OkHttpClient,
) : ImageObjectUploader {
    override suspend fun upload(
        sourceUri: Uri,
        mime: String,
        bytes: Long,
        auth: MobileImageUploadAuth,
    ) {
        withContext(Dispatchers.IO) {
            // Both checks run before any request is built, so a blank URL or a non-positive size
            // fails with `IllegalArgumentException` and nothing is sent.
            require(auth.uploadUrl.isNotBlank()) { "IMAGE_UPLOAD_URL_REQUIRED" }
            require(bytes > 0) { "IMAGE_UPLOAD_BYTES_INVALID" }
            val body = buildMultipartBody(
                sourceUri = sourceUri,
                mime = mime,
                bytes = bytes,
                auth = auth,
            )
            val request = Request.Builder()
                .url(auth.uploadUrl)
                .post(body)
                .build()
            // `execute()` blocks the thread, which is why the call sits inside
            // `withContext(Dispatchers.IO)`; `use` closes the response on both the success and
            // failure paths.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Reading the error body can itself throw; `runCatching` keeps that from
                    // hiding the HTTP code, and the message then carries only the code.
                    val errorBody = runCatching { response.body?.string() }.getOrNull().orEmpty()
                    error(
                        buildString {
                            append("IMAGE_OSS_UPLOAD_FAILED: HTTP ")
                            append(response.code)
                            if (errorBody.isNotBlank()) {
                                append(" - ")
                                // Caps the body text at 500 characters, so a long HTML error page
                                // cannot inflate the exception message.
                                append(errorBody.take(500))
                            }
                        }
                    )
                }
            }
        }
    }

    private fun buildMultipartBody(
        sourceUri: Uri,
        mime: String,
        bytes: Long,
        auth: MobileImageUploadAuth,
    ): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Form fields are added in map order, ahead of the file part.
        auth.formData.forEach { (key, value) ->
            builder.addFormDataPart(key, value)
        }
        builder.addFormDataPart(
            name = "file",
            filename = auth.fileName,
            body = UriRequestBody(
                contentResolver = contentResolver,
                sourceUri = sourceUri,
                contentType = mime,
                bytes = bytes,
            ),
        )
        return builder.build()
    }
}
