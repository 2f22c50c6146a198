/*
 * Holds one pulled page of raw JSON note changes, plus optional continuation cursor and
 * checkpoint.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class PullNoteDocumentsResponse(
    val changes: List<JsonObject>,
    val continueCursor: String? = null,
    val isDone: Boolean,
    val nextCheckpoint: NotePullCheckpoint? = null,
)
