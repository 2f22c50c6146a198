/*
 * Uploads a local asset in steps that pass data forward: resolveFile turns a Uri into a
 * ResolvedAssetUploadFile, prepare sends its name, MIME type and size to the repository, putFile
 * streams the file to the URL and headers the repository returned, and finalizeUpload reports the
 * finished upload. The network transfer goes through a dedicated OkHttp client and is bridged to
 * coroutines in executeUpload.
 */
package top.role.android.core.asset

import android.net.Uri
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

class AssetUploadService internal constructor(
    private val repository: AssetUploadRepository,
    private val fileResolver: AssetUploadFileResolver,
    client: OkHttpClient,
) {
    /**
     * Derived from the injected client, so it shares that client's setup, but with longer per-step
     * timeouts and a 15-minute cap on the whole call. With redirects off, a 3xx reply is not
     * successful and fails the upload.
     */
    private val uploadClient: OkHttpClient =
        client
            .newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.MINUTES)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

    fun createSession(): AssetUploadSession = AssetUploadSession(this)

    internal suspend fun resolveFile(
        uri: Uri,
        options: AssetUploadOptions,
    ): ResolvedAssetUploadFile = fileResolver.resolve(uri, options)

    internal suspend fun prepare(
        file: ResolvedAssetUploadFile,
        options: AssetUploadOptions,
    ): PreparedAssetUpload = repository.prepare(file.fileName, file.mime, file.bytes, options)

    internal suspend fun putFile(
        prepared: PreparedAssetUpload,
        file: ResolvedAssetUploadFile,
    ) {
        val upload = prepared.upload
        // These checks throw IllegalArgumentException before any network request is made.
        require(prepared.provider == "aliyun-oss") { "Unsupported asset provider" }
        require(upload.mode == "put") { "Unsupported upload mode" }
        require(upload.method == "PUT") { "Unsupported upload method" }
        // The header name is matched case-insensitively, and the same value becomes the body's
        // media type. toMediaType throws if the value is malformed.
        val contentType = upload.headers.entries.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value
            ?: error("Missing upload Content-Type")
        val body = file.file.asRequestBody(contentType.toMediaType())
        val request =
            Request
                .Builder()
                .url(upload.uploadUrl)
                .put(body)
                .apply { upload.headers.forEach { (key, value) -> header(key, value) } }
                .build()
        executeUpload(request)
    }

    internal suspend fun finalizeUpload(pending: PendingAssetFinalize): AssetUploadResult =
        repository.finalize(pending)

    private suspend fun executeUpload(request: Request) {
        // Suspends until the callback fires. Cancelling the coroutine cancels the OkHttp call, so
        // an upload does not keep running after its caller is gone.
        suspendCancellableCoroutine<Unit> { continuation ->
            val call = uploadClient.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(
                object : Callback {
                    override fun onFailure(
                        call: Call,
                        e: IOException,
                    ) {
                        continuation.resumeWithException(e)
                    }

                    override fun onResponse(
                        call: Call,
                        response: Response,
                    ) {
                        // use closes the unread response, releasing its connection. Any non-2xx
                        // status, such as 403, becomes an IOException carrying the code.
                        response.use {
                            if (!it.isSuccessful) {
                                continuation.resumeWithException(IOException("OSS 上传失败 (${it.code})"))
                            } else {
                                continuation.resume(Unit)
                            }
                        }
                    }
                },
            )
        }
    }
}
