/*
 * Serializable upsert result pairing an outcome string with a remote note snapshot.
 */
package top.role.android.core.model.note

import kotlinx.serialization.Serializable

@Serializable
data class UpsertNoteResponse(val outcome: String, val note: RemoteNoteSnapshot)
