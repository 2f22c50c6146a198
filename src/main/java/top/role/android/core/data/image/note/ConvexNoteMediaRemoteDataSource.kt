/*
 * Reads and replaces a note's image media through Convex backend functions. Both methods reject a
 * blank note id with an IllegalArgumentException before any call goes out, and the replace call
 * also rejects a blank request id. Reads go through a subscription, and replacements go through a
 * mutation.
 */
package top.role.android.core.data.image.note

import dev.convex.android.mutation
import dev.convex.android.subscribe
import kotlinx.coroutines.flow.first
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.data.image.remote.RemoteNoteMediaResponse
import top.role.android.core.data.image.remote.RemoteReplaceNoteMediaResponse
import top.role.android.core.model.note.PersistedNoteMediaItem

class ConvexNoteMediaRemoteDataSource(
    private val convexClient: ConvexMobileClient,
) : NoteMediaRemoteDataSource {
    override suspend fun getNoteMedia(
        noteId: String,
    ): RemoteNoteMediaResponse {
        require(!noteId.isBlank()) { "NOTE_ID_REQUIRED" }

        // Taking first() ends the subscription after one emitted result, so this acts as a
        // one-shot read, and getOrThrow turns a failed result into an exception.
        return convexClient.rawClient.subscribe<RemoteNoteMediaResponse>(
            name = "mobile/android/note:getMobileNoteMedia",
            args = mapOf(
                "noteId" to noteId,
            ),
        ).first().getOrThrow()
    }

    override suspend fun replaceNoteMedia(
        noteId: String,
        requestId: String,
        baseVersion: Long?,
        media: List<PersistedNoteMediaItem>,
    ): RemoteReplaceNoteMediaResponse {
        require(!noteId.isBlank()) { "NOTE_ID_REQUIRED" }
        require(!requestId.isBlank()) { "MEDIA_REQUEST_ID_REQUIRED" }

        return convexClient.rawClient.mutation<RemoteReplaceNoteMediaResponse>(
            name = "mobile/android/note:replaceMobileNoteMedia",
            args = buildMap {
                put("noteId", noteId)
                put("requestId", requestId)
                // A null baseVersion leaves the key out of the arguments entirely rather than
                // sending a null value.
                if (baseVersion != null) {
                    // Convex numbers are sent as doubles
                    put("baseVersion", baseVersion.toDouble())
                }
                // Every item is sent with the fixed type "image", and its order is converted to a
                // double, the same way as baseVersion.
                put(
                    "media",
                    media.map { item ->
                        mapOf(
                            "type" to "image",
                            "imageId" to item.imageId,
                            "order" to item.order.toDouble(),
                        )
                    },
                )
            },
        )
    }
}
