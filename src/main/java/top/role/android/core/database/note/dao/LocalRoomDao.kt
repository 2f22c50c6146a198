/*
 * Creates and looks up local rooms, which are the scope that every note, image and operation query
 * filters by. A room can be found by its own id, its identityKey or its remoteUserId, listed
 * oldest first, or stamped with a last-active time.
 */
package top.role.android.core.database.note.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import top.role.android.core.database.note.entity.LocalRoomEntity

@Dao
interface LocalRoomDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(room: LocalRoomEntity): Long

    @Query("SELECT * FROM local_rooms WHERE localRoomId = :localRoomId LIMIT 1")
    suspend fun findById(localRoomId: String): LocalRoomEntity?

    @Query("SELECT * FROM local_rooms WHERE identityKey = :identityKey LIMIT 1")
    suspend fun findByIdentityKey(identityKey: String): LocalRoomEntity?

    @Query("SELECT * FROM local_rooms WHERE remoteUserId = :remoteUserId LIMIT 1")
    suspend fun findByRemoteUserId(remoteUserId: String): LocalRoomEntity?

    @Query("SELECT * FROM local_rooms ORDER BY createdAt ASC")
    suspend fun listAll(): List<LocalRoomEntity>

    @Query("UPDATE local_rooms SET lastActiveAt = :timestamp WHERE localRoomId = :localRoomId")
    suspend fun updateLastActiveAt(
        localRoomId: String,
        timestamp: Long,
    )
}
