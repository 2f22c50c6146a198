/*
 * Wraps the server's note functions for the Android client. Reads call subscribe and take only the
 * first emitted Result, which turns a live query into a one-shot fetch. Upserts and lifecycle
 * changes call mutation inside runCatching, so server errors come back as a failed Result. Push
 * requests are first encoded with this class's Json settings and then flattened into plain Kotlin
 * values. Archive, restore and soft-delete share one helper that checks the note id before any
 * call.
 */
package top.role.android.core.data.note

import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.data.note.remote.RemoteNoteFullPullResponse
import top.role.android.core.data.note.remote.RemoteNoteLifecycleResponse
import top.role.android.core.data.note.remote.RemoteNotePullResponse
import top.role.android.core.data.note.remote.RemoteNotePushRequest
import top.role.android.core.data.note.remote.RemoteNotePushResponse
import top.role.android.core.data.note.remote.toRemoteRequest
import top.role.android.core.model.note.PersistedNoteSyncSnapshot

class NoteRemoteDataSource(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * encodeDefaults sends fields left at their default values, and explicitNulls = false leaves
     * null properties out of the output instead of writing them as null.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * The arguments are empty, and first() suspends until the subscription delivers its first
     * result.
     */
    suspend fun pullNotes(): Result<RemoteNoteFullPullResponse> =
        convexClient.rawClient.subscribe<RemoteNoteFullPullResponse>(
            "mobile/android/note/native/pull:pullNotes",
            emptyMap(),
        ).first()

    suspend fun pullNoteChanges(
        checkpoint: Double? = null,
        snapshotAt: Double? = null,
        cursor: String? = null,
        limit: Int = 100,
    ): Result<RemoteNotePullResponse> {
        val args = buildMap {
            // Null arguments are left out of the map rather than sent as null, so a first pull can
            // omit the checkpoint, snapshotAt and cursor.
            checkpoint?.let { put("checkpoint", it) }
            snapshotAt?.let { put("snapshotAt", it) }
            cursor?.let { put("cursor", it) }
            // This check runs before subscribe and throws IllegalArgumentException instead of
            // returning a failed Result. For example, a limit of 0 or 150 throws, while 100
            // passes.
            require(limit in 1..100) {
                "NOTE_PULL_LIMIT_INVALID"
            }
            put("limit", limit.toDouble())
        }

        return convexClient.rawClient.subscribe<RemoteNotePullResponse>(
            "mobile/android/note/native/pull:pullNoteChanges",
            args,
        ).first()
    }

    suspend fun upsertNote(
        snapshot: PersistedNoteSyncSnapshot,
    ): Result<RemoteNotePushResponse> = runCatching {
        convexClient.rawClient.mutation<RemoteNotePushResponse>(
            "mobile/android/note/native/push:upsertNote",
            snapshot.toRemoteRequest().toConvexArgs(),
        )
    }

    suspend fun archiveNote(noteId: String): Result<RemoteNoteLifecycleResponse> = mutateLifecycle(
        functionName = "mobile/android/note/native/lifecycle:archiveNote",
        noteId = noteId,
    )

    suspend fun restoreNote(noteId: String): Result<RemoteNoteLifecycleResponse> = mutateLifecycle(
        functionName = "mobile/android/note/native/lifecycle:restoreNote",
        noteId = noteId,
    )

    suspend fun softDeleteNote(noteId: String): Result<RemoteNoteLifecycleResponse> = mutateLifecycle(
        functionName = "mobile/android/note/native/lifecycle:softDeleteNote",
        noteId = noteId,
    )

    private suspend fun mutateLifecycle(
        functionName: String,
        noteId: String,
    ): Result<RemoteNoteLifecycleResponse> {
        // This check sits outside runCatching, so a blank id such as "  " throws to the caller
        // rather than yielding a failure.
        require(noteId.isNotBlank()) { "NOTE_ID_REQUIRED" }
        return runCatching {
            convexClient.rawClient.mutation<RemoteNoteLifecycleResponse>(
                functionName,
                mapOf("noteId" to noteId),
            )
        }
    }

    // Converts the serialized request into plain maps, lists and primitives for the Convex client.
    private fun RemoteNotePushRequest.toConvexArgs(): Map<String, Any?> =
        json.encodeToJsonElement(RemoteNotePushRequest.serializer(), this)
            .toConvexArg() as Map<String, Any?>

    /**
     * The conversion recurses through objects and arrays. The isString test comes first, so the
     * string "true" stays a String. An unquoted true becomes a Boolean, and every number becomes a
     * Double, so 3 becomes 3.0.
     */
    private fun JsonElement.toConvexArg(): Any? = when (this) {
        is JsonObject -> mapValues { (_, value) -> value.toConvexArg() }
        is JsonArray -> map { it.toConvexArg() }
        is JsonNull -> null
        is JsonPrimitive -> when {
            isString -> content
            booleanOrNull != null -> booleanOrNull
            doubleOrNull != null -> doubleOrNull
            else -> error("Unsupported JSON number: $content")
        }
    }
}
