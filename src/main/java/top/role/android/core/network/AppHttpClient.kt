package top.role.android.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import top.role.android.core.storage.SessionStorage

/**
 * Status code and raw body of a reply; the status is not checked here, callers decide.
 */
data class AppHttpResponse(
    val statusCode: Int,
    val body: String,
)

/**
 * Posts JSON to the site host as the signed-in user (Authorization: Bearer with the stored
 * session's access token, left out when no session is stored).
 */
class AppHttpClient(
    private val httpClient: OkHttpClient,
    private val sessionStorage: SessionStorage,
    private val baseUrl: String,
) {
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun postJson(path: String, bodyJson: String): AppHttpResponse {
        val token = sessionStorage.session.first()?.accessToken
        val request = Request.Builder()
            .url("$baseUrl$path")
            .header("Accept", "application/json")
            .apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }
            .post(bodyJson.toRequestBody(jsonMediaType))
            .build()
        return withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                AppHttpResponse(response.code, response.body?.string().orEmpty())
            }
        }
    }
}
