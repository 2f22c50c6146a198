/*
 * Describes a local room, its identity key and optional remote user.
 */
package top.role.android.core.database.note.entity

data class LocalRoomEntity(
    val localRoomId: String,
    val identityKey: String,
    val remoteUserId: String? = null,
    val createdAt: Long,
    val lastActiveAt: Long,
)
