/*
 * Moves notes owned by a guest local identity onto a signed-in account in the local Room database,
 * and exposes flows of the guest's unclaimed notes and their count. claimGuestNotes checks both
 * ids and loads the claimable notes once. It then passes each note to claimNote inside a separate
 * database transaction, so each note commits or rolls back on its own. claimNote picks the
 * account-side key and gives up if that key is taken. Otherwise it re-keys the note row, its
 * images and its optional media sync row, checking row counts so that a partial move throws.
 */
package top.role.android.core.data.note

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.TopRoleDatabase
import top.role.android.core.database.note.LocalNoteDao
import top.role.android.core.database.note.LocalNoteEntity

class NoteAdoptionLocalRepository(
    private val database: TopRoleDatabase
) {
    fun observeUnclaimedNotes(guestLocalOwnerId: String): Flow<List<LocalNoteEntity>> {
        return database.localNoteDao().observeUnclaimedNotes(guestLocalOwnerId)
    }

    fun observeUnclaimedCount(guestLocalOwnerId: String): Flow<Int> {
        return database.localNoteDao().observeUnclaimedNoteCount(guestLocalOwnerId)
    }

    suspend fun claimGuestNotes(
        guestLocalOwnerId: String,
        accountUserId: String
    ): Int {
        // All three requirements throw IllegalArgumentException before any database work; equal
        // ids are rejected because the owner would not change.
        require(guestLocalOwnerId.isNotBlank()) { "GUEST_OWNER_REQUIRED" }
        require(accountUserId.isNotBlank()) { "ACCOUNT_USER_REQUIRED" }
        require(guestLocalOwnerId != accountUserId) { "OWNER_IDENTITY_UNCHANGED" }

        val noteDao = database.localNoteDao()
        // The candidate list is read once, outside any transaction, and each note is then claimed
        // separately.
        val candidates = noteDao.findClaimableNotes(guestLocalOwnerId)

        // Only notes for which claimNote returned true are counted, and skipped notes stay with
        // the guest. A failed check throws out of the loop: only the current note's transaction
        // rolls back, and notes already claimed stay committed.
        return candidates.count { guestNote ->
            database.withTransaction {
                claimNote(
                    note = guestNote,
                    accountUserId = accountUserId,
                    noteDao = noteDao,
                    guestLocalOwnerId = guestLocalOwnerId
                )
            }
        }
    }

    // Moves one guest note with its images and media sync state to the account;
    // returns false when the target key is already taken or the note was not moved.
    private suspend fun claimNote(
        note: LocalNoteEntity,
        accountUserId: String,
        noteDao: LocalNoteDao,
        guestLocalOwnerId: String
    ): Boolean {
        val imageDao = database.localNoteImageDao()
        val mediaDao = database.localNoteMediaSyncDao()
        val noteLocalKey = note.localKey
        val targetDayKey = note.dayKey
        // A day-only note with a day key maps to the account's key for that day, so it can collide
        // with a day note the account already has. Every other note gets a fresh key from
        // LocalNoteKeys.new.
        val targetNoteLocalKey = if (note.onlyDay && targetDayKey != null) {
            LocalNoteKeys.day(
                ownerUserId = accountUserId,
                dayKey = targetDayKey
            )
        } else {
            LocalNoteKeys.new(accountUserId)
        }

        // Nothing has been written yet, so returning false here leaves the guest note untouched.
        if (
            noteDao.findByLocalKey(
                localOwnerUserId = accountUserId,
                localKey = targetNoteLocalKey
            ) != null
        ) {
            return false
        }

        val now = System.currentTimeMillis()
        // Images and media are read before the transfer, while still keyed to the guest, and give
        // the expected counts checked below.
        val guestImages = imageDao.listForNote(
            localOwnerUserId = guestLocalOwnerId,
            noteLocalKey = noteLocalKey
        )
        val guestMedia = mediaDao.findForNote(
            localOwnerUserId = guestLocalOwnerId,
            noteLocalKey = noteLocalKey
        )

        val noteClaims = noteDao.transferGuestNote(
            guestLocalOwnerId = guestLocalOwnerId,
            accountUserId = accountUserId,
            oldLocalKey = noteLocalKey,
            newLocalKey = targetNoteLocalKey
        )
        // Any count other than one moved note row skips the note before its images or media are
        // touched.
        if (noteClaims != 1) return false

        val imageClaims = imageDao.transferNoteImages(
            guestLocalOwnerId = guestLocalOwnerId,
            accountUserId = accountUserId,
            oldNoteLocalKey = noteLocalKey,
            newNoteLocalKey = targetNoteLocalKey,
            updatedAt = now
        )
        // Throwing here rolls back the note row already moved in this transaction.
        check(imageClaims == guestImages.size) { "IMAGE_CLAIM_FAILED: $noteLocalKey" }

        // The media sync row is optional. When present, its sync key is rebuilt from the account
        // id and target key, so owner u1 and key k give user:u1:note-media:k.
        guestMedia?.let { _ ->
            val targetSyncKey = makeSyncKey(
                localOwnerUserId = accountUserId,
                noteLocalKey = targetNoteLocalKey
            )
            val mediaClaims = mediaDao.transferNoteMediaSync(
                guestLocalOwnerId = guestLocalOwnerId,
                accountUserId = accountUserId,
                oldNoteLocalKey = noteLocalKey,
                newNoteLocalKey = targetNoteLocalKey,
                newSyncKey = targetSyncKey,
                updatedAt = now
            )
            check(mediaClaims == 1) { "MEDIA_SYNC_CLAIM_FAILED: $noteLocalKey" }
        }
        return true
    }

    private fun makeSyncKey(
        localOwnerUserId: String,
        noteLocalKey: String
    ): String {
        return "user:$localOwnerUserId:note-media:$noteLocalKey"
    }
}
