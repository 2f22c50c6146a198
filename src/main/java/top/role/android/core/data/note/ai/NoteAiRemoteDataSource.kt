/*
 * Sends note text to a remote AI endpoint and returns the decoded reply. generate trims and checks
 * the input, serializes it with the mode's rawValue, posts it on the IO dispatcher and decodes the
 * body before checking the HTTP status. This order lets a server error message from a non-2xx
 * reply reach the caller.
 */
package top.role.android.core.data.note.ai

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class NoteAiRemoteDataSource(
    private val httpClient: OkHttpClient,
    // The setting toprole.backend.url (a system property) points the host at the backend stand-in.
    private val baseUrl: String = System.getProperty("toprole.backend.url") ?: "https://notes.example",
) {
    /**
     * Unknown response fields are ignored, so extra server keys don't break decoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    suspend fun generate(
        input: String,
        mode: NoteAiMode,
    ): NoteAiGenerateResponse {
        val normalizedInput = input.trim()
        // Blank or whitespace-only input fails here with IllegalArgumentException, before any
        // request is built.
        require(normalizedInput.isNotEmpty()) { "NOTE_AI_INPUT_REQUIRED" }

        val body = json.encodeToString(
            NoteAiGenerateRequest(
                input = normalizedInput,
                mode = mode.rawValue,
            ),
        ).toRequestBody(JSON_MEDIA_TYPE)

        val request = Request.Builder()
            .url(buildGenerateUrl())
            .post(body)
            .header("Content-Type", "application/json")
            .build()

        return withContext(Dispatchers.IO) {
            // execute blocks, which is why it runs inside withContext(Dispatchers.IO).
            httpClient.newCall(request).execute().use { response ->
                val rawBody = response.body!!.string()
                // A body that isn't valid JSON fails here, even on error statuses, with at most
                // 300 characters of it in the message.
                val parsed = runCatching {
                    json.decodeFromString<NoteAiGenerateResponse>(rawBody)
                }.getOrElse { error ->
                    throw IllegalStateException("NOTE_AI_INVALID_RESPONSE: ${rawBody.take(300)}", error)
                }

                // Either a non-2xx status or ok false counts as failure.
                if (!response.isSuccessful || !parsed.ok) {
                    val message = parsed.error?.takeIf { it.isNotBlank() } ?: "NOTE_AI_REQUEST_FAILED"
                    throw IllegalStateException(message)
                }

                parsed
            }
        }
    }

    private fun buildGenerateUrl(): String {
        // Trimming slashes avoids a double slash, so "host/" and "host" both give
        // "host/api/ai/note/mobile/generate".
        return "${baseUrl.trimEnd('/')}/api/ai/note/mobile/generate"
    }

    private companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
