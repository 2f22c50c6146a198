/*
 * Holds one note decoded from remote JSON with kotlinx.serialization; fields with defaults may be
 * missing from the payload, while onlyDay, status, version and timestamps must be present.
 */
package top.role.android.core.model.note

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RemoteNoteSnapshot(
  @SerialName("_id") val noteId: String,
  val clientKey: String? = null,
  val dayKey: String? = null,
  val onlyDay: Boolean,
  val title: String = "",
  val content: JsonElement? = null,
  val text: String = "",
  val pinned: Boolean = false,
  val status: String,
  val version: Double,
  val createdAt: Double,
  val updatedAt: Double,
) {
  /**
   * Has no backing field, so it is not serialized; it reparses status on every read.
   */
  val remoteStatus: NoteRemoteStatus
    get() = NoteRemoteStatus.fromRaw(status)
}
