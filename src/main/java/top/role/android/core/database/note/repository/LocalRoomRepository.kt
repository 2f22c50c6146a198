/*
 * Finds or creates one local room row per identity. Each row is keyed by an identity key string: a
 * fixed guest key, or "user:" followed by the trimmed remote user id. The find, timestamp update
 * or insert, and re-read run inside one Room transaction. Getting a room always refreshes its
 * lastActiveAt. The remaining methods pass straight through to the DAO or bump the timestamp for a
 * known room id.
 */
package top.role.android.core.database.note.repository

import androidx.room.withTransaction
import java.util.UUID
import top.role.android.core.database.NoteDatabase
import top.role.android.core.database.note.dao.LocalRoomDao
import top.role.android.core.database.note.entity.LocalRoomEntity

class LocalRoomRepository(private val database: NoteDatabase) {

    private val dao = database.localRoomDao()

    suspend fun getOrCreateGuestRoom(): LocalRoomEntity {
        return getOrCreateRoom(
            identityKey = GUEST_IDENTITY_KEY,
            remoteUserId = null,
        )
    }

    suspend fun getOrCreateUserRoom(remoteUserId: String): LocalRoomEntity {
        // Trimming first means " 42 " and "42" map to the same key "user:42", and the trimmed
        // value is also what gets stored as remoteUserId; a blank id throws
        // IllegalArgumentException.
        val trimmedRemoteUserId = remoteUserId.trim()
        require(trimmedRemoteUserId.isNotEmpty()) {
            "remoteUserId must not be blank."
        }

        return getOrCreateRoom(
            identityKey = userIdentityKey(trimmedRemoteUserId),
            remoteUserId = trimmedRemoteUserId,
        )
    }

    private suspend fun getOrCreateRoom(
        identityKey: String,
        remoteUserId: String?,
    ): LocalRoomEntity {
        // If the lambda throws, the transaction is rolled back, so an insert never persists
        // without the re-read that follows it.
        return database.withTransaction {
            val existing = dao.findByIdentityKey(identityKey)
            if (existing != null) {
                val now = System.currentTimeMillis()
                dao.updateLastActiveAt(
                    localRoomId = existing.localRoomId,
                    timestamp = now,
                )
                // Only lastActiveAt changed, so a copy with the same timestamp stands in for a
                // second query.
                return@withTransaction existing.copy(lastActiveAt = now)
            }

            val now = System.currentTimeMillis()
            dao.insert(
                LocalRoomEntity(
                    localRoomId = UUID.randomUUID().toString(),
                    identityKey = identityKey,
                    remoteUserId = remoteUserId,
                    createdAt = now,
                    lastActiveAt = now,
                ),
            )

            // The row is re-read after insert so the caller gets it as stored; if it cannot be
            // found, an IllegalStateException is thrown.
            dao.findByIdentityKey(identityKey)
                ?: error("Failed to create LocalRoom.")
        }
    }

    suspend fun findById(localRoomId: String): LocalRoomEntity? {
        return dao.findById(localRoomId)
    }

    suspend fun findByRemoteUserId(remoteUserId: String): LocalRoomEntity? {
        val trimmed = remoteUserId.trim()
        // Mirrors the trimming in getOrCreateUserRoom, and a blank id returns null without
        // querying.
        if (trimmed.isEmpty()) return null
        return dao.findByRemoteUserId(trimmed)
    }

    suspend fun listAll(): List<LocalRoomEntity> {
        return dao.listAll()
    }

    suspend fun markActive(localRoomId: String) {
        // Unlike findById, an unknown id throws IllegalStateException rather than returning null.
        val entity = dao.findById(localRoomId)
            ?: error("LocalRoom does not exist.")

        dao.updateLastActiveAt(
            localRoomId = entity.localRoomId,
            timestamp = System.currentTimeMillis(),
        )
    }

    companion object {
        private const val GUEST_IDENTITY_KEY = "guest"

        /**
         * For example, remote id "42" becomes "user:42".
         */
        private fun userIdentityKey(remoteUserId: String): String {
            return "user:$remoteUserId"
        }
    }
}
