/*
 * Reads notes from the local_notes table for one owner and turns each row into a LocalNoteEntity.
 * The public methods do this either as a one-shot suspending read or as a Flow that runs its query
 * again whenever the table changes. Each public method holds its SQL text and passes it, with its
 * arguments, to a private query function. That function runs on the connection Room supplies,
 * binds the parameters in order, looks up every column index by name once, and then steps through
 * the rows. Status and sync-state text goes through the shared NoteTypeConverters instance,
 * integer flags become Booleans, and each prepared statement is closed in a finally block before
 * the list returns or an error escapes.
 */
package top.role.android.core.database.note

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

// Generated Room implementation of LocalNoteDao.
public class LocalNoteDao_Impl : LocalNoteDao {
    /**
     * Converter used by every row mapper to turn stored text into NoteRemoteStatus and
     * NoteSyncState. When it returns null for remoteStatus, the whole read is aborted.
     */
    private val __noteTypeConverters: NoteTypeConverters

    /**
     * Database passed to createFlow and performSuspending. Those calls supply the connection each
     * query function runs on, and for the Flow they also watch local_notes for changes.
     */
    private val __db: RoomDatabase

    /**
     * Maps the rows of a statement whose only parameter is the owner id; the SQL text comes from
     * the caller. The instance is passed in as impl so the mapper can reach the converters. When
     * no row matches, it returns an empty list.
     */
    private fun observeArchivedNotesQuery(
        sql: String,
        localOwnerUserId: String,
        impl: LocalNoteDao_Impl,
        connection: SQLiteConnection,
    ): List<LocalNoteEntity> {
        // Preparing compiles the caller's SQL on this connection. Everything after it sits inside
        // try, so the statement is closed both on return and on any exception.
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            // SQLite numbers its parameters from 1, so the owner id fills the first ? placeholder
            // in the SQL.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localOwnerUserId)
            // Each column index is looked up by name once, before stepping, so the row reads below
            // use plain integer positions. If the result lacks any of these names, the lookup
            // throws before a single row is read.
            val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
            val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
            val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
            val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
            val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "pendingRemoteStatus")
            val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
            val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
            val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
            val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
            val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
            val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            // The list starts empty and stays empty when no row matches, so the caller gets an
            // empty list and never null.
            val _result: MutableList<LocalNoteEntity> = mutableListOf<LocalNoteEntity>()
            // step() moves forward one row per call and returns false after the last row, which
            // ends the loop. Rows are added in the order the SQL yields them.
            while (_stmt.step()) {
                val _item: LocalNoteEntity
                val _tmpRowId: Long
                // rowId, localKey, localOwnerUserId, clientKey, title and text are read directly
                // into non-null types with no isNull check.
                _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
                val _tmpLocalKey: String
                _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
                val _tmpLocalOwnerUserId: String
                _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
                // Every nullable column follows one pattern: isNull is checked first, so SQL NULL
                // becomes Kotlin null instead of being read through getText or getLong.
                val _tmpNoteId: String?
                if (_stmt.isNull(_columnIndexOfNoteId)) {
                    _tmpNoteId = null
                } else {
                    _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                }
                val _tmpClientKey: String
                _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
                val _tmpDayKey: String?
                if (_stmt.isNull(_columnIndexOfDayKey)) {
                    _tmpDayKey = null
                } else {
                    _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
                }
                val _tmpOnlyDay: Boolean
                val _tmp: Int
                // Booleans are stored as integers. The value is read as a long, narrowed to Int
                // and compared with zero, so a stored 0 gives false while 1 or 2 give true.
                _tmp = _stmt.getLong(_columnIndexOfOnlyDay).toInt()
                _tmpOnlyDay = _tmp != 0
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                val _tmpText: String
                _tmpText = _stmt.getText(_columnIndexOfText)
                val _tmpContentJson: String?
                if (_stmt.isNull(_columnIndexOfContentJson)) {
                    _tmpContentJson = null
                } else {
                    _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                val _tmpRemoteStatus: NoteRemoteStatus
                val _tmp_2: String?
                if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
                }
                // The remoteStatus text, which may be null, goes through the converter. Because
                // the entity field is non-null, a null result, whether from a NULL column or from
                // the converter itself, reaches the throw below.
                val _tmp_3: NoteRemoteStatus? = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
                // Throwing here stops the whole read. The finally block still closes the
                // statement, and the rows collected so far are dropped along with the partial
                // list.
                if (_tmp_3 == null) {
                    throw IllegalStateException("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
                } else {
                    _tmpRemoteStatus = _tmp_3
                }
                val _tmpPendingRemoteStatus: NoteRemoteStatus?
                val _tmp_4: String?
                if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
                    _tmp_4 = null
                } else {
                    _tmp_4 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
                }
                // Unlike remoteStatus, a null from the converter is kept here because
                // pendingRemoteStatus is nullable. The search SQL's COALESCE then treats such a
                // row as having only its remoteStatus.
                _tmpPendingRemoteStatus = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
                val _tmpSyncedDayKey: String?
                if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
                    _tmpSyncedDayKey = null
                } else {
                    _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
                }
                val _tmpSyncedOnlyDay: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfSyncedOnlyDay).toInt()
                _tmpSyncedOnlyDay = _tmp_5 != 0
                val _tmpSyncedTitle: String
                _tmpSyncedTitle = _stmt.getText(_columnIndexOfSyncedTitle)
                val _tmpSyncedText: String
                _tmpSyncedText = _stmt.getText(_columnIndexOfSyncedText)
                val _tmpSyncedContentJson: String?
                if (_stmt.isNull(_columnIndexOfSyncedContentJson)) {
                    _tmpSyncedContentJson = null
                } else {
                    _tmpSyncedContentJson = _stmt.getText(_columnIndexOfSyncedContentJson)
                }
                val _tmpSyncedPinned: Boolean
                val _tmp_6: Int
                _tmp_6 = _stmt.getLong(_columnIndexOfSyncedPinned).toInt()
                _tmpSyncedPinned = _tmp_6 != 0
                val _tmpRemoteVersion: Long?
                if (_stmt.isNull(_columnIndexOfRemoteVersion)) {
                    _tmpRemoteVersion = null
                } else {
                    _tmpRemoteVersion = _stmt.getLong(_columnIndexOfRemoteVersion)
                }
                val _tmpRemoteUpdatedAt: Long?
                if (_stmt.isNull(_columnIndexOfRemoteUpdatedAt)) {
                    _tmpRemoteUpdatedAt = null
                } else {
                    _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
                }
                val _tmpPendingSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotJson)) {
                    _tmpPendingSnapshotJson = null
                } else {
                    _tmpPendingSnapshotJson = _stmt.getText(_columnIndexOfPendingSnapshotJson)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                val _tmpLocalUpdatedAt: Long
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                val _tmpSyncState: NoteSyncState
                val _tmp_7: String
                _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
                // syncState is read straight into a non-null String and converted with no null
                // branch, unlike the two status columns.
                _tmpSyncState = impl.__noteTypeConverters.stringToNoteSyncState(_tmp_7)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                // Named arguments tie each temporary to its field, so the table's column order
                // does not matter; only the column names looked up above do.
                _item =
                    LocalNoteEntity(
                        rowId = _tmpRowId,
                        localKey = _tmpLocalKey,
                        localOwnerUserId = _tmpLocalOwnerUserId,
                        noteId = _tmpNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        pinned = _tmpPinned,
                        remoteStatus = _tmpRemoteStatus,
                        pendingRemoteStatus = _tmpPendingRemoteStatus,
                        syncedDayKey = _tmpSyncedDayKey,
                        syncedOnlyDay = _tmpSyncedOnlyDay,
                        syncedTitle = _tmpSyncedTitle,
                        syncedText = _tmpSyncedText,
                        syncedContentJson = _tmpSyncedContentJson,
                        syncedPinned = _tmpSyncedPinned,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                    )
                _result.add(_item)
            }
            // The list is returned inside try, so the finally block runs before the caller
            // receives it.
            return _result
        } finally {
            // This runs on normal return and on any exception from binding, index lookup, stepping
            // or conversion, so the prepared statement is released every time.
            _stmt.close()
        }
    }

    /**
     * Returns a Flow instead of a list, so collectors get fresh results whenever local_notes
     * changes. The query string is matched as a substring of the title or the text.
     */
    override fun searchNotes(
        localOwnerUserId: String,
        query: String,
    ): Flow<List<LocalNoteEntity>> {
        // COALESCE uses pendingRemoteStatus when it is set and remoteStatus otherwise. A row with
        // remoteStatus 'active' and a different non-null pendingRemoteStatus is excluded, while
        // one with pendingRemoteStatus NULL and remoteStatus 'active' is kept. The pattern '%' ||
        // ? || '%' wraps the query, so abc becomes %abc%. An empty query gives %% and matches
        // every active note, and a % or _ typed into the query acts as a LIKE wildcard. The most
        // recently edited notes come first.
        val _sql: String =
            """
            SELECT * FROM local_notes
            WHERE localOwnerUserId = ?
              AND COALESCE(
                  pendingRemoteStatus,
                  remoteStatus
              ) = 'active'
              AND (
                  title LIKE '%' || ? || '%'
                  OR text LIKE '%' || ? || '%'
              )
            ORDER BY localUpdatedAt DESC
            
            """.trimIndent()
        // createFlow is called with inTransaction false and the table list local_notes. The lambda
        // runs once for the first emission and again each time a write to local_notes invalidates
        // the query.
        return createFlow(
            __db,
            false,
            arrayOf("local_notes"),
        ) { _connection ->
            searchNotesQuery(_sql, localOwnerUserId, query, this@LocalNoteDao_Impl, _connection)
        }
    }

    /**
     * Uses the same row mapping as the archived-notes function but binds three parameters: the
     * owner id and the search text twice. It is called again for every Flow emission.
     */
    private fun searchNotesQuery(
        sql: String,
        localOwnerUserId: String,
        query: String,
        impl: LocalNoteDao_Impl,
        connection: SQLiteConnection,
    ): List<LocalNoteEntity> {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localOwnerUserId)
            // Each ? is a separate positional parameter, so the search text is bound at index 2
            // for the title LIKE and again at index 3 for the text LIKE. Reordering the
            // placeholders in the SQL means these indexes must change too.
            _argIndex = 2
            _stmt.bindText(_argIndex, query)
            _argIndex = 3
            _stmt.bindText(_argIndex, query)
            // These lookups are repeated on every run, so each Flow emission resolves the indexes
            // again against its new statement.
            val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "rowId")
            val _columnIndexOfLocalKey: Int = getColumnIndexOrThrow(_stmt, "localKey")
            val _columnIndexOfLocalOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "localOwnerUserId")
            val _columnIndexOfNoteId: Int = getColumnIndexOrThrow(_stmt, "noteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "remoteStatus")
            val _columnIndexOfPendingRemoteStatus: Int = getColumnIndexOrThrow(_stmt, "pendingRemoteStatus")
            val _columnIndexOfSyncedDayKey: Int = getColumnIndexOrThrow(_stmt, "syncedDayKey")
            val _columnIndexOfSyncedOnlyDay: Int = getColumnIndexOrThrow(_stmt, "syncedOnlyDay")
            val _columnIndexOfSyncedTitle: Int = getColumnIndexOrThrow(_stmt, "syncedTitle")
            val _columnIndexOfSyncedText: Int = getColumnIndexOrThrow(_stmt, "syncedText")
            val _columnIndexOfSyncedContentJson: Int = getColumnIndexOrThrow(_stmt, "syncedContentJson")
            val _columnIndexOfSyncedPinned: Int = getColumnIndexOrThrow(_stmt, "syncedPinned")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            // A new list is built for each run, so every emission is an independent list, and a
            // search with no match emits an empty list.
            val _result: MutableList<LocalNoteEntity> = mutableListOf<LocalNoteEntity>()
            while (_stmt.step()) {
                val _item: LocalNoteEntity
                val _tmpRowId: Long
                _tmpRowId = _stmt.getLong(_columnIndexOfRowId)
                val _tmpLocalKey: String
                _tmpLocalKey = _stmt.getText(_columnIndexOfLocalKey)
                val _tmpLocalOwnerUserId: String
                _tmpLocalOwnerUserId = _stmt.getText(_columnIndexOfLocalOwnerUserId)
                val _tmpNoteId: String?
                if (_stmt.isNull(_columnIndexOfNoteId)) {
                    _tmpNoteId = null
                } else {
                    _tmpNoteId = _stmt.getText(_columnIndexOfNoteId)
                }
                val _tmpClientKey: String
                _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
                val _tmpDayKey: String?
                if (_stmt.isNull(_columnIndexOfDayKey)) {
                    _tmpDayKey = null
                } else {
                    _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
                }
                val _tmpOnlyDay: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfOnlyDay).toInt()
                _tmpOnlyDay = _tmp != 0
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                val _tmpText: String
                _tmpText = _stmt.getText(_columnIndexOfText)
                val _tmpContentJson: String?
                if (_stmt.isNull(_columnIndexOfContentJson)) {
                    _tmpContentJson = null
                } else {
                    _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                val _tmpRemoteStatus: NoteRemoteStatus
                val _tmp_2: String?
                if (_stmt.isNull(_columnIndexOfRemoteStatus)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _stmt.getText(_columnIndexOfRemoteStatus)
                }
                // The same non-null rule applies here: a null remoteStatus makes this run of the
                // query throw instead of emitting a partial list.
                val _tmp_3: NoteRemoteStatus? = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_2)
                if (_tmp_3 == null) {
                    throw IllegalStateException("Expected NON-NULL 'top.role.android.core.model.note.NoteRemoteStatus', but it was NULL.")
                } else {
                    _tmpRemoteStatus = _tmp_3
                }
                val _tmpPendingRemoteStatus: NoteRemoteStatus?
                val _tmp_4: String?
                if (_stmt.isNull(_columnIndexOfPendingRemoteStatus)) {
                    _tmp_4 = null
                } else {
                    _tmp_4 = _stmt.getText(_columnIndexOfPendingRemoteStatus)
                }
                _tmpPendingRemoteStatus = impl.__noteTypeConverters.stringToNoteRemoteStatus(_tmp_4)
                // The synced* columns are decoded exactly like their unsynced counterparts. The
                // entity therefore carries both the current and the synced values of day key,
                // onlyDay flag, title, text, content and pinned.
                val _tmpSyncedDayKey: String?
                if (_stmt.isNull(_columnIndexOfSyncedDayKey)) {
                    _tmpSyncedDayKey = null
                } else {
                    _tmpSyncedDayKey = _stmt.getText(_columnIndexOfSyncedDayKey)
                }
                val _tmpSyncedOnlyDay: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfSyncedOnlyDay).toInt()
                _tmpSyncedOnlyDay = _tmp_5 != 0
                val _tmpSyncedTitle: String
                _tmpSyncedTitle = _stmt.getText(_columnIndexOfSyncedTitle)
                val _tmpSyncedText: String
                _tmpSyncedText = _stmt.getText(_columnIndexOfSyncedText)
                val _tmpSyncedContentJson: String?
                if (_stmt.isNull(_columnIndexOfSyncedContentJson)) {
                    _tmpSyncedContentJson = null
                } else {
                    _tmpSyncedContentJson = _stmt.getText(_columnIndexOfSyncedContentJson)
                }
                val _tmpSyncedPinned: Boolean
                val _tmp_6: Int
                _tmp_6 = _stmt.getLong(_columnIndexOfSyncedPinned).toInt()
                _tmpSyncedPinned = _tmp_6 != 0
                // remoteVersion and remoteUpdatedAt are nullable longs, so a NULL column stays
                // null and is never read as 0.
                val _tmpRemoteVersion: Long?
                if (_stmt.isNull(_columnIndexOfRemoteVersion)) {
                    _tmpRemoteVersion = null
                } else {
                    _tmpRemoteVersion = _stmt.getLong(_columnIndexOfRemoteVersion)
                }
                val _tmpRemoteUpdatedAt: Long?
                if (_stmt.isNull(_columnIndexOfRemoteUpdatedAt)) {
                    _tmpRemoteUpdatedAt = null
                } else {
                    _tmpRemoteUpdatedAt = _stmt.getLong(_columnIndexOfRemoteUpdatedAt)
                }
                // The pending and conflict snapshots are passed on as raw JSON text and are not
                // parsed in this mapper.
                val _tmpPendingSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotJson)) {
                    _tmpPendingSnapshotJson = null
                } else {
                    _tmpPendingSnapshotJson = _stmt.getText(_columnIndexOfPendingSnapshotJson)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                val _tmpLocalUpdatedAt: Long
                // localUpdatedAt is the column both queries here sort on: descending for search,
                // ascending for notes waiting to sync.
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                val _tmpSyncState: NoteSyncState
                val _tmp_7: String
                _tmp_7 = _stmt.getText(_columnIndexOfSyncState)
                _tmpSyncState = impl.__noteTypeConverters.stringToNoteSyncState(_tmp_7)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                // The entity is built once all 26 columns are decoded, so an exception on any
                // column leaves no half-filled object in the list.
                _item =
                    LocalNoteEntity(
                        rowId = _tmpRowId,
                        localKey = _tmpLocalKey,
                        localOwnerUserId = _tmpLocalOwnerUserId,
                        noteId = _tmpNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        pinned = _tmpPinned,
                        remoteStatus = _tmpRemoteStatus,
                        pendingRemoteStatus = _tmpPendingRemoteStatus,
                        syncedDayKey = _tmpSyncedDayKey,
                        syncedOnlyDay = _tmpSyncedOnlyDay,
                        syncedTitle = _tmpSyncedTitle,
                        syncedText = _tmpSyncedText,
                        syncedContentJson = _tmpSyncedContentJson,
                        syncedPinned = _tmpSyncedPinned,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                    )
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * A one-shot suspending read of the owner's notes whose sync state marks them as awaiting
     * sync, with the oldest local edit first.
     */
    override suspend fun findNotesNeedingSync(localOwnerUserId: String): List<LocalNoteEntity> {
        // The IN list compares the raw stored syncState text, so only rows whose column holds
        // exactly pending or waiting are returned. Sorting ascending puts a note edited at 100
        // before one edited at 200.
        val _sql: String =
            """
            SELECT * FROM local_notes
            WHERE localOwnerUserId = ?
              AND syncState IN ('pending', 'waiting')
            ORDER BY localUpdatedAt ASC
            
            """.trimIndent()
        // performSuspending is called with read-only true and in-transaction false. It runs the
        // block once on a connection and returns its list, and the row mapping with the owner
        // binding is handed to findNotesNeedingSyncQuery.
        return performSuspending(__db, true, false) { _connection ->
            findNotesNeedingSyncQuery(
                _sql,
                localOwnerUserId,
                this@LocalNoteDao_Impl,
                _connection,
            )
        }
    }
}
