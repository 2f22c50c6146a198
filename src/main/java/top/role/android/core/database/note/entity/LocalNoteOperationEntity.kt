/*
 * Describes one operation tied to a local note and its remote note id.
 */
package top.role.android.core.database.note.entity

/**
 * retryCount starts at zero and lastError at null.
 */
data class LocalNoteOperationEntity(
    val operationId: String,
    val localRoomId: String,
    val localNoteId: String,
    val remoteNoteId: String,
    val type: String,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
    val retryCount: Int = 0,
    val lastError: String? = null,
)
