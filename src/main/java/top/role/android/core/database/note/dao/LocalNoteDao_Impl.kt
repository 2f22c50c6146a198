/*
 * Maps LocalNoteEntity objects to and from rows of the local_notes table through Room,
 * implementing LocalNoteDao with fixed SQL for each operation. Writes run through
 * performSuspending on a writable connection inside a transaction, while one-shot lookups run
 * read-only without one. The observing methods return Flows from createFlow that re-run their
 * SELECT each time Room reports a change to local_notes. Every read follows one pattern: resolve
 * each column index by name, step the statement, then rebuild the entity field by field, turning
 * SQL NULL into Kotlin null and 0/1 integers into booleans. The insert and update adapters share
 * bindAllColumns, so both write the same 24 parameters in the same order.
 */
package top.role.android.core.database.note.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import top.role.android.core.database.note.entity.LocalNoteEntity
import kotlin.reflect.KClass

/**
 * Silences warnings about unchecked casts and about underscore-prefixed local names such as _tmp
 * and _result; it has no effect at runtime.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalNoteDao_Impl(
    private val __db: RoomDatabase,
) : LocalNoteDao {
    /**
     * Built once per DAO and reused by every insert() call. Room takes the SQL from createQuery
     * and calls bind for each entity, so the column order in the INSERT text must match the
     * parameter numbers used by bindAllColumns: parameter 1 is localNoteId and parameter 24 is
     * localUpdatedAt.
     */
    private val insertAdapter: EntityInsertAdapter<LocalNoteEntity> = object : EntityInsertAdapter<LocalNoteEntity>() {
        // OR ABORT makes a constraint failure, such as a row whose key already exists, undo this
        // one statement and throw. Because insert() runs the adapter inside a transaction, the
        // exception also ends that transaction without committing. An existing row is never
        // replaced, unlike with OR REPLACE.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `local_notes` (`localNoteId`,`localRoomId`,`remoteNoteId`,`clientKey`,`dayKey`,`onlyDay`,`title`,`text`,`contentJson`,`mediaJson`,`pinned`,`status`,`archivedAt`,`deletedAt`,`localRevision`,`submittedRevision`,`remoteVersion`,`remoteUpdatedAt`,`pendingSnapshotJson`,`pendingSnapshotBaseVersion`,`conflictSnapshotJson`,`syncState`,`lastSyncError`,`localUpdatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Encoding is shared with the update adapter through bindAllColumns, so a field written by
        // insert() is stored exactly as update() would store it.
        override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
            bindAllColumns(statement, entity)
        }
    }

    /**
     * Reused by update(). The statement sets all 24 columns, localNoteId included, and picks the
     * row by localNoteId alone; unlike the finders and both deletes in this class it does not also
     * check localRoomId, so an entity whose localRoomId was changed moves the stored row to that
     * room.
     */
    private val updateAdapter: EntityDeleteOrUpdateAdapter<LocalNoteEntity> = object : EntityDeleteOrUpdateAdapter<LocalNoteEntity>() {
        // When no row has that localNoteId the UPDATE matches nothing and completes without error.
        // OR ABORT only applies if the new values break a constraint, in which case the statement
        // is undone and update() throws.
        override fun createQuery(): String =
            "UPDATE OR ABORT `local_notes` SET `localNoteId` = ?,`localRoomId` = ?,`remoteNoteId` = ?,`clientKey` = ?,`dayKey` = ?,`onlyDay` = ?,`title` = ?,`text` = ?,`contentJson` = ?,`mediaJson` = ?,`pinned` = ?,`status` = ?,`archivedAt` = ?,`deletedAt` = ?,`localRevision` = ?,`submittedRevision` = ?,`remoteVersion` = ?,`remoteUpdatedAt` = ?,`pendingSnapshotJson` = ?,`pendingSnapshotBaseVersion` = ?,`conflictSnapshotJson` = ?,`syncState` = ?,`lastSyncError` = ?,`localUpdatedAt` = ? WHERE `localNoteId` = ?"

        // Both bindings are needed: a parameter left unbound is SQL NULL, and WHERE localNoteId =
        // NULL is never true, so leaving out parameter 25 would make every update match no row.
        override fun bind(statement: SQLiteStatement, entity: LocalNoteEntity) {
            bindAllColumns(statement, entity)
            // Key of the row to update follows the 24 column values
            statement.bindText(25, entity.localNoteId)
        }
    }

    // Binds every column of local_notes in table order to parameters 1..24
    private fun bindAllColumns(statement: SQLiteStatement, entity: LocalNoteEntity) {
        // Parameter numbers are the 1-based positions of the ? marks in the adapters' SQL.
        // localNoteId and localRoomId are non-null and bound directly. Adding a field to
        // LocalNoteEntity means adding a column to both adapter statements, a bind call here at
        // the matching position, and a read in every query mapping below.
        statement.bindText(1, entity.localNoteId)
        statement.bindText(2, entity.localRoomId)
        // Each nullable field is copied into a local val before the test, so the null check and
        // the bind see one value and the smart cast to a non-null type holds. A null is stored as
        // SQL NULL, never as empty text or 0, which later lets readers tell an absent value from
        // an empty one.
        val _tmpRemoteNoteId: String? = entity.remoteNoteId
        if (_tmpRemoteNoteId == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpRemoteNoteId)
        }
        // clientKey is non-null and is the column findByClientKey matches on within a room.
        statement.bindText(4, entity.clientKey)
        // dayKey may be null; a row with a NULL dayKey can never satisfy the dayKey equality in
        // findDayOnlyNote or the range tests in observeMonthNotesForDayHome.
        val _tmpDayKey: String? = entity.dayKey
        if (_tmpDayKey == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpDayKey)
        }
        // SQLite has no boolean storage class, so onlyDay is written as 1 for true and 0 for
        // false. Queries filter with onlyDay = 1, which relies on true always being written as
        // exactly 1 here.
        val _tmp: Int = if (entity.onlyDay) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        // title and text are non-null and stored as given; an empty title is stored as empty text,
        // not NULL, and searchNotes scans both columns.
        statement.bindText(7, entity.title)
        statement.bindText(8, entity.text)
        // contentJson and mediaJson are stored as opaque text; nothing in this class parses or
        // validates their contents.
        val _tmpContentJson: String? = entity.contentJson
        if (_tmpContentJson == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpContentJson)
        }
        val _tmpMediaJson: String? = entity.mediaJson
        if (_tmpMediaJson == null) {
            statement.bindNull(10)
        } else {
            statement.bindText(10, _tmpMediaJson)
        }
        // pinned uses the same 1/0 encoding as onlyDay, and observePinnedNotes selects rows with
        // pinned = 1.
        val _tmp_1: Int = if (entity.pinned) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        // status is stored as free text. The observing queries compare it with the literals
        // 'active' and 'archived', so a row holding any other string appears only in reads without
        // a status test, such as observeByRoom, observeById, the finders and the counts.
        statement.bindText(12, entity.status)
        // Timestamps and version numbers are bound as 64-bit integers. A null archivedAt becomes
        // SQL NULL, which stays distinct from a stored 0 when read back.
        val _tmpArchivedAt: Long? = entity.archivedAt
        if (_tmpArchivedAt == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmpArchivedAt)
        }
        // deletedAt follows the same nullable-integer rule; no query in this class filters on it,
        // so a note with deletedAt set is still returned unless its status excludes it.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
            statement.bindNull(14)
        } else {
            statement.bindLong(14, _tmpDeletedAt)
        }
        // localRevision is a non-null counter; this class only stores and reads it and never
        // compares it with submittedRevision.
        statement.bindLong(15, entity.localRevision)
        // submittedRevision may be null here; updateSyncResult binds a non-null Long to it, so
        // after that call the column holds the value passed there.
        val _tmpSubmittedRevision: Long? = entity.submittedRevision
        if (_tmpSubmittedRevision == null) {
            statement.bindNull(16)
        } else {
            statement.bindLong(16, _tmpSubmittedRevision)
        }
        // remoteVersion is likewise nullable on insert and set to a concrete number by
        // updateSyncResult.
        val _tmpRemoteVersion: Long? = entity.remoteVersion
        if (_tmpRemoteVersion == null) {
            statement.bindNull(17)
        } else {
            statement.bindLong(17, _tmpRemoteVersion)
        }
        // remoteUpdatedAt is only written through this full-row bind; neither targeted UPDATE in
        // this class touches it.
        val _tmpRemoteUpdatedAt: Long? = entity.remoteUpdatedAt
        if (_tmpRemoteUpdatedAt == null) {
            statement.bindNull(18)
        } else {
            statement.bindLong(18, _tmpRemoteUpdatedAt)
        }
        // The pending snapshot and its base version are separate columns; this class writes and
        // reads them independently and enforces no rule tying one to the other.
        val _tmpPendingSnapshotJson: String? = entity.pendingSnapshotJson
        if (_tmpPendingSnapshotJson == null) {
            statement.bindNull(19)
        } else {
            statement.bindText(19, _tmpPendingSnapshotJson)
        }
        val _tmpPendingSnapshotBaseVersion: Long? = entity.pendingSnapshotBaseVersion
        if (_tmpPendingSnapshotBaseVersion == null) {
            statement.bindNull(20)
        } else {
            statement.bindLong(20, _tmpPendingSnapshotBaseVersion)
        }
        // conflictSnapshotJson is another opaque nullable text column, stored and returned
        // unchanged.
        val _tmpConflictSnapshotJson: String? = entity.conflictSnapshotJson
        if (_tmpConflictSnapshotJson == null) {
            statement.bindNull(21)
        } else {
            statement.bindText(21, _tmpConflictSnapshotJson)
        }
        // syncState is non-null text. findNotesBySyncStates, recoverInterruptedSyncs and
        // updateSyncResult all read or write this column by exact string value, so the allowed
        // strings are defined by callers, not here.
        statement.bindText(22, entity.syncState)
        // lastSyncError is nullable; updateSyncResult can clear it by passing null.
        val _tmpLastSyncError: String? = entity.lastSyncError
        if (_tmpLastSyncError == null) {
            statement.bindNull(23)
        } else {
            statement.bindText(23, _tmpLastSyncError)
        }
        // localUpdatedAt fills the last parameter, 24. It drives the order of most list queries,
        // newest first, and of findNotesBySyncStates, oldest first, so those orders only mean
        // something if callers keep it current.
        statement.bindLong(24, entity.localUpdatedAt)
    }

    /**
     * Adds one note as a new row. The call suspends until the write commits; if a constraint
     * rejects the row, the exception from the adapter propagates out of this function and nothing
     * is stored. It never overwrites an existing row, so code saving a note that may already exist
     * has to choose between insert and update itself.
     */
    override suspend fun insert(note: LocalNoteEntity) {
        // The false, true arguments ask performSuspending for a writable connection run inside a
        // transaction; once it commits, Room records local_notes as changed and every Flow from
        // createFlow in this class re-queries.
        performSuspending(__db, false, true) { _connection ->
            insertAdapter.insert(_connection, note)
        }
    }

    /**
     * Replaces every column of the row whose localNoteId equals note.localNoteId with the entity's
     * values, in one write transaction. Because it writes the whole row, an entity read earlier
     * writes back its older values for every field it did not change, including sync fields that
     * updateSyncResult may have set since. The changed-row count from handle is dropped, so
     * updating a note that does not exist is silent.
     */
    override suspend fun update(note: LocalNoteEntity) {
        performSuspending(__db, false, true) { _connection ->
            updateAdapter.handle(_connection, note)
        }
    }

    /**
     * Reads one note by room id and local note id, or null if none matches. It runs on a read-only
     * connection without a transaction, as the true, false arguments request, and suspends until
     * the read finishes. Matching on both ids means a note id stored only under another room
     * yields null.
     */
    override suspend fun findById(localRoomId: String, localNoteId: String): LocalNoteEntity? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = """
        SELECT * FROM local_notes
        WHERE localRoomId = ?
          AND localNoteId = ?
        LIMIT 1
    """
        // use closes the prepared statement when the block ends, whether it returns normally or a
        // lookup or read throws, so statements are not left open on the connection.
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            // Bindings are 1-based and follow the order of the ? marks: 1 is localRoomId, 2 is
            // localNoteId. Swapping the two would not fail; it would just match no row.
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 2
            _stmt.bindText(_argIndex, localNoteId)
            // Column positions are resolved by name once, before the first step, and reused for
            // the row. getColumnIndexOrThrow throws if SELECT * no longer returns a column of that
            // name, so a table lacking one of the entity's columns fails here instead of filling a
            // field from the wrong column.
            val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
            val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
            val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
            val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
            val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
            val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
            val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            // step() reports whether a row is available; with LIMIT 1 it is called once, and false
            // leaves the result null.
            val _result: LocalNoteEntity?
            if (_stmt.step()) {
                // Non-null columns are read without an isNull test because the entity fields are
                // non-null and bindAllColumns never binds NULL to these columns.
                val _tmpLocalNoteId: String
                _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                val _tmpLocalRoomId: String
                _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                // Nullable columns are tested with isNull before reading. For text this maps SQL
                // NULL to null; for the integer columns further down it matters more, since
                // reading NULL as an integer gives 0, which would be indistinguishable from a
                // stored 0.
                val _tmpRemoteNoteId: String?
                if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                    _tmpRemoteNoteId = null
                } else {
                    _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
                }
                // clientKey comes back as non-null text; findByClientKey uses this same column
                // when only the key is known.
                val _tmpClientKey: String
                _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
                val _tmpDayKey: String?
                if (_stmt.isNull(_columnIndexOfDayKey)) {
                    _tmpDayKey = null
                } else {
                    _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
                }
                // onlyDay comes back as a 64-bit integer, is narrowed to Int and compared with 0,
                // so a stored 1 gives true and 0 gives false; any other non-zero value would also
                // read as true.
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
                val _tmpMediaJson: String?
                if (_stmt.isNull(_columnIndexOfMediaJson)) {
                    _tmpMediaJson = null
                } else {
                    _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                // status is returned as raw text; this class does not check it against any fixed
                // set of values.
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                val _tmpArchivedAt: Long?
                if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                    _tmpArchivedAt = null
                } else {
                    _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                }
                val _tmpDeletedAt: Long?
                if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                    _tmpDeletedAt = null
                } else {
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                }
                val _tmpLocalRevision: Long
                _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                val _tmpSubmittedRevision: Long?
                if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                    _tmpSubmittedRevision = null
                } else {
                    _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                }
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
                val _tmpPendingSnapshotBaseVersion: Long?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                    _tmpPendingSnapshotBaseVersion = null
                } else {
                    _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                // syncState is read as plain text and handed to the entity unchanged; the meaning
                // of each value lives with the callers.
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                // localUpdatedAt is required and read as a Long; it is the value the list queries
                // sort on.
                val _tmpLocalUpdatedAt: Long
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                // The entity is built with named arguments, so the argument order need not follow
                // the column order; each field takes the value read from the column of the same
                // name.
                _result = LocalNoteEntity(
                    localNoteId = _tmpLocalNoteId,
                    localRoomId = _tmpLocalRoomId,
                    remoteNoteId = _tmpRemoteNoteId,
                    clientKey = _tmpClientKey,
                    dayKey = _tmpDayKey,
                    onlyDay = _tmpOnlyDay,
                    title = _tmpTitle,
                    text = _tmpText,
                    contentJson = _tmpContentJson,
                    mediaJson = _tmpMediaJson,
                    pinned = _tmpPinned,
                    status = _tmpStatus,
                    archivedAt = _tmpArchivedAt,
                    deletedAt = _tmpDeletedAt,
                    localRevision = _tmpLocalRevision,
                    submittedRevision = _tmpSubmittedRevision,
                    remoteVersion = _tmpRemoteVersion,
                    remoteUpdatedAt = _tmpRemoteUpdatedAt,
                    pendingSnapshotJson = _tmpPendingSnapshotJson,
                    pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                    conflictSnapshotJson = _tmpConflictSnapshotJson,
                    syncState = _tmpSyncState,
                    lastSyncError = _tmpLastSyncError,
                    localUpdatedAt = _tmpLocalUpdatedAt,
                )
            } else {
                // No row matched both ids; the caller receives null rather than an exception.
                _result = null
            }
            // _result is the value of the use block and, through it, of performSuspending, so the
            // statement is closed before the note is handed back.
            _result
        }
    }

    /**
     * Emits the room's notes of every status, newest localUpdatedAt first, and emits a fresh list
     * after each change to local_notes. Room tracks changes per table, not per row or room, so an
     * edit to a note in another room also makes this Flow re-run its query.
     */
    override fun observeByRoom(localRoomId: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
        SELECT * FROM local_notes
        WHERE localRoomId = ?
        ORDER BY localUpdatedAt DESC
    """
        // createFlow runs the block on a Room connection when the Flow is collected and again
        // after each change to a table named in the array; the false argument keeps each run
        // outside a transaction.
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // The room id is the only parameter; each re-run prepares and binds a new
                // statement, because use closes the previous one after every emission.
                _stmt.bindText(_argIndex, localRoomId)
                // Column indexes are looked up again on every re-run since each run has a fresh
                // statement; the cost is small next to reading the rows.
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                // A new list is built per run; a room without notes gives an empty list, never
                // null.
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                // Rows arrive in ORDER BY order. Notes with the same localUpdatedAt have no
                // defined order between them, so their relative position can differ from one
                // emission to the next.
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                // The finished list becomes the Flow's next emission once the statement has been
                // closed.
                _result
            }
        }
    }

    /**
     * Emits the number of notes in the room, counting every status, and recomputes it after each
     * change to local_notes. It reads a single integer, so collectors that only need the total
     * avoid building entities.
     */
    override fun observeCountByRoom(localRoomId: String): Flow<Int> {
        val _sql: String = """
    SELECT COUNT(*) FROM local_notes
    WHERE localRoomId = ?
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                val _result: Int
                // COUNT(*) always produces exactly one row, with 0 for an empty room, so step()
                // returns true; the else branch only covers the case where no row comes back and
                // reports 0 as well.
                if (_stmt.step()) {
                    val _tmp: Int
                    // The count sits in column 0 of that row and is read as a 64-bit integer
                    // before narrowing to Int.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            }
        }
    }

    /**
     * Flow form of findById: emits the note for the two ids, then a new value each time
     * local_notes changes. It emits null whenever no such row exists, including after the note is
     * deleted, so collectors see a deletion as a null emission rather than as the Flow ending.
     */
    override fun observeById(localRoomId: String, localNoteId: String): Flow<LocalNoteEntity?> {
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND localNoteId = ?
    LIMIT 1
"""
        // Even though only one note is wanted, the Flow is tied to the whole table, so changes to
        // any note re-run this lookup.
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // Same binding order as findById: room id first, then note id.
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                _stmt.bindText(_argIndex, localNoteId)
                // These lookups need only the statement's result columns, not a current row, which
                // is why they can run before step().
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                // When the row has been deleted since the last emission, step() returns false and
                // this run yields null.
                val _result: LocalNoteEntity?
                if (_stmt.step()) {
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _result = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                } else {
                    _result = null
                }
                _result
            }
        }
    }

    /**
     * Emits the room's notes whose status equals the given string, newest first. It is the general
     * form of observeRecentNotes and observeArchivedNotes, which fix the literal to 'active' and
     * 'archived'; passing those strings here selects the same rows.
     */
    override fun observeByRoomAndStatus(localRoomId: String, status: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
        SELECT * FROM local_notes
        WHERE localRoomId = ?
          AND status = ?
        ORDER BY localUpdatedAt DESC
    """
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                // status is bound as text to parameter 2 and compared with = against the stored
                // text.
                _stmt.bindText(_argIndex, status)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                // Each step yields the next row in newest-first order; the loop ends when the
                // statement has no more rows.
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    // Every row returned here has status equal to the argument, so this read
                    // echoes it back.
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Finds the local note that carries a given remote id within a room, or null. A note without a
     * remote id holds NULL in remoteNoteId, and NULL = ? is never true, so such notes are never
     * found this way. LIMIT 1 without ORDER BY means that if two rows shared a remote id, which
     * one is returned is not defined.
     */
    override suspend fun findByRemoteNoteId(localRoomId: String, remoteNoteId: String): LocalNoteEntity? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = """
        SELECT * FROM local_notes
        WHERE localRoomId = ?
          AND remoteNoteId = ?
        LIMIT 1
    """
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            // Room id binds to parameter 1 and the remote id to 2, matching the order in the WHERE
            // clause.
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 2
            _stmt.bindText(_argIndex, remoteNoteId)
            val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
            val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
            val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
            val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
            val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
            val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
            val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            val _result: LocalNoteEntity?
            if (_stmt.step()) {
                val _tmpLocalNoteId: String
                _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                val _tmpLocalRoomId: String
                _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                // Since the WHERE clause demands remoteNoteId equal to the bound value, a returned
                // row always has a non-null remoteNoteId; the null branch belongs to the common
                // mapping and is not reached here.
                val _tmpRemoteNoteId: String?
                if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                    _tmpRemoteNoteId = null
                } else {
                    _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                val _tmpMediaJson: String?
                if (_stmt.isNull(_columnIndexOfMediaJson)) {
                    _tmpMediaJson = null
                } else {
                    _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                val _tmpArchivedAt: Long?
                if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                    _tmpArchivedAt = null
                } else {
                    _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                }
                val _tmpDeletedAt: Long?
                if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                    _tmpDeletedAt = null
                } else {
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                }
                val _tmpLocalRevision: Long
                _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                val _tmpSubmittedRevision: Long?
                if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                    _tmpSubmittedRevision = null
                } else {
                    _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                }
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
                val _tmpPendingSnapshotBaseVersion: Long?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                    _tmpPendingSnapshotBaseVersion = null
                } else {
                    _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                val _tmpLocalUpdatedAt: Long
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                _result = LocalNoteEntity(
                    localNoteId = _tmpLocalNoteId,
                    localRoomId = _tmpLocalRoomId,
                    remoteNoteId = _tmpRemoteNoteId,
                    clientKey = _tmpClientKey,
                    dayKey = _tmpDayKey,
                    onlyDay = _tmpOnlyDay,
                    title = _tmpTitle,
                    text = _tmpText,
                    contentJson = _tmpContentJson,
                    mediaJson = _tmpMediaJson,
                    pinned = _tmpPinned,
                    status = _tmpStatus,
                    archivedAt = _tmpArchivedAt,
                    deletedAt = _tmpDeletedAt,
                    localRevision = _tmpLocalRevision,
                    submittedRevision = _tmpSubmittedRevision,
                    remoteVersion = _tmpRemoteVersion,
                    remoteUpdatedAt = _tmpRemoteUpdatedAt,
                    pendingSnapshotJson = _tmpPendingSnapshotJson,
                    pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                    conflictSnapshotJson = _tmpConflictSnapshotJson,
                    syncState = _tmpSyncState,
                    lastSyncError = _tmpLastSyncError,
                    localUpdatedAt = _tmpLocalUpdatedAt,
                )
            } else {
                // null here means this room holds no note with that remote id.
                _result = null
            }
            _result
        }
    }

    /**
     * Returns the newest day-only note for one dayKey in a room, or null. ORDER BY runs before
     * LIMIT 1, so when several day-only notes share the dayKey the one with the highest
     * localUpdatedAt wins: notes updated at 100 and 250 return the 250 one. No status test is
     * applied, so an archived day-only note can be returned.
     */
    override suspend fun findDayOnlyNote(localRoomId: String, dayKey: String): LocalNoteEntity? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND dayKey = ?
      AND onlyDay = 1
    ORDER BY localUpdatedAt DESC
    LIMIT 1
"""
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 2
            // dayKey is bound as text, so matching is exact text equality with the stored key.
            _stmt.bindText(_argIndex, dayKey)
            val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
            val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
            val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
            val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
            val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
            val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
            val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            val _result: LocalNoteEntity?
            if (_stmt.step()) {
                val _tmpLocalNoteId: String
                _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                val _tmpLocalRoomId: String
                _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                val _tmpRemoteNoteId: String?
                if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                    _tmpRemoteNoteId = null
                } else {
                    _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
                }
                val _tmpClientKey: String
                _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
                val _tmpDayKey: String?
                if (_stmt.isNull(_columnIndexOfDayKey)) {
                    _tmpDayKey = null
                } else {
                    _tmpDayKey = _stmt.getText(_columnIndexOfDayKey)
                }
                // The WHERE clause admits only onlyDay = 1, so this flag is always true for the
                // row returned by this method.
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
                val _tmpMediaJson: String?
                if (_stmt.isNull(_columnIndexOfMediaJson)) {
                    _tmpMediaJson = null
                } else {
                    _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                val _tmpArchivedAt: Long?
                if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                    _tmpArchivedAt = null
                } else {
                    _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                }
                val _tmpDeletedAt: Long?
                if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                    _tmpDeletedAt = null
                } else {
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                }
                val _tmpLocalRevision: Long
                _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                val _tmpSubmittedRevision: Long?
                if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                    _tmpSubmittedRevision = null
                } else {
                    _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                }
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
                val _tmpPendingSnapshotBaseVersion: Long?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                    _tmpPendingSnapshotBaseVersion = null
                } else {
                    _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                val _tmpLocalUpdatedAt: Long
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                _result = LocalNoteEntity(
                    localNoteId = _tmpLocalNoteId,
                    localRoomId = _tmpLocalRoomId,
                    remoteNoteId = _tmpRemoteNoteId,
                    clientKey = _tmpClientKey,
                    dayKey = _tmpDayKey,
                    onlyDay = _tmpOnlyDay,
                    title = _tmpTitle,
                    text = _tmpText,
                    contentJson = _tmpContentJson,
                    mediaJson = _tmpMediaJson,
                    pinned = _tmpPinned,
                    status = _tmpStatus,
                    archivedAt = _tmpArchivedAt,
                    deletedAt = _tmpDeletedAt,
                    localRevision = _tmpLocalRevision,
                    submittedRevision = _tmpSubmittedRevision,
                    remoteVersion = _tmpRemoteVersion,
                    remoteUpdatedAt = _tmpRemoteUpdatedAt,
                    pendingSnapshotJson = _tmpPendingSnapshotJson,
                    pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                    conflictSnapshotJson = _tmpConflictSnapshotJson,
                    syncState = _tmpSyncState,
                    lastSyncError = _tmpLastSyncError,
                    localUpdatedAt = _tmpLocalUpdatedAt,
                )
            } else {
                // No day-only note in the room has that dayKey.
                _result = null
            }
            _result
        }
    }

    /**
     * Finds a note in the room by its clientKey, or null. Like the other finders it filters by
     * room first, so the same clientKey stored under another room is not found. There is no ORDER
     * BY, so if several rows shared the key the returned one would not be defined.
     */
    override suspend fun findByClientKey(localRoomId: String, clientKey: String): LocalNoteEntity? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = """
        SELECT * FROM local_notes
        WHERE localRoomId = ?
          AND clientKey = ?
        LIMIT 1
    """
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 2
            // clientKey binds to parameter 2, after the room id.
            _stmt.bindText(_argIndex, clientKey)
            val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
            val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
            val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
            val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
            val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
            val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
            val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
            val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
            val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
            val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
            val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
            val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
            val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
            val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
            val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
            val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
            val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
            val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
            val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
            val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
            val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
            val _result: LocalNoteEntity?
            if (_stmt.step()) {
                val _tmpLocalNoteId: String
                _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                val _tmpLocalRoomId: String
                _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                val _tmpRemoteNoteId: String?
                if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                    _tmpRemoteNoteId = null
                } else {
                    _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
                }
                // For any row this query returns, clientKey equals the bound argument.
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
                val _tmpMediaJson: String?
                if (_stmt.isNull(_columnIndexOfMediaJson)) {
                    _tmpMediaJson = null
                } else {
                    _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                }
                val _tmpPinned: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                _tmpPinned = _tmp_1 != 0
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                val _tmpArchivedAt: Long?
                if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                    _tmpArchivedAt = null
                } else {
                    _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                }
                val _tmpDeletedAt: Long?
                if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                    _tmpDeletedAt = null
                } else {
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                }
                val _tmpLocalRevision: Long
                _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                val _tmpSubmittedRevision: Long?
                if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                    _tmpSubmittedRevision = null
                } else {
                    _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                }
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
                val _tmpPendingSnapshotBaseVersion: Long?
                if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                    _tmpPendingSnapshotBaseVersion = null
                } else {
                    _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                }
                val _tmpConflictSnapshotJson: String?
                if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                    _tmpConflictSnapshotJson = null
                } else {
                    _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                }
                val _tmpSyncState: String
                _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                val _tmpLastSyncError: String?
                if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                    _tmpLastSyncError = null
                } else {
                    _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                }
                val _tmpLocalUpdatedAt: Long
                _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                _result = LocalNoteEntity(
                    localNoteId = _tmpLocalNoteId,
                    localRoomId = _tmpLocalRoomId,
                    remoteNoteId = _tmpRemoteNoteId,
                    clientKey = _tmpClientKey,
                    dayKey = _tmpDayKey,
                    onlyDay = _tmpOnlyDay,
                    title = _tmpTitle,
                    text = _tmpText,
                    contentJson = _tmpContentJson,
                    mediaJson = _tmpMediaJson,
                    pinned = _tmpPinned,
                    status = _tmpStatus,
                    archivedAt = _tmpArchivedAt,
                    deletedAt = _tmpDeletedAt,
                    localRevision = _tmpLocalRevision,
                    submittedRevision = _tmpSubmittedRevision,
                    remoteVersion = _tmpRemoteVersion,
                    remoteUpdatedAt = _tmpRemoteUpdatedAt,
                    pendingSnapshotJson = _tmpPendingSnapshotJson,
                    pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                    conflictSnapshotJson = _tmpConflictSnapshotJson,
                    syncState = _tmpSyncState,
                    lastSyncError = _tmpLastSyncError,
                    localUpdatedAt = _tmpLocalUpdatedAt,
                )
            } else {
                _result = null
            }
            _result
        }
    }

    /**
     * Batch lookup of notes by remote id within one room. The SQL text is assembled on each call
     * because the number of ? placeholders depends on how many ids are passed; the result lists
     * matching notes in no declared order, one entry per matching row.
     */
    override suspend fun findByRemoteNoteIds(localRoomId: String, remoteNoteIds: List<String>): List<LocalNoteEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND remoteNoteId IN (""")
        // _inputSize is the number of placeholders and so the number of ids that are bound after
        // the room id.
        val _inputSize: Int = remoteNoteIds.size
        // appendPlaceholders writes _inputSize question marks separated by commas: 3 ids give IN
        // (?,?,?). An empty list writes none, leaving IN (), which SQLite accepts and evaluates as
        // false, so the call returns an empty list. A very long list can exceed SQLite's limit on
        // bound parameters and make prepare throw.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        // Only a line break follows the closing parenthesis; it does not change the query.
        _stringBuilder.append("""
""")
        // The finished text is built before a connection is acquired, so the string work does not
        // hold the connection.
        val _sql: String = _stringBuilder.toString()
        // The read runs on a read-only connection outside a transaction, like the single-row
        // finders.
        return performSuspending(__db, true, false) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                // The room id occupies parameter 1, so the ids start at 2 and advance by one per
                // item: ids a, b and c go to 2, 3 and 4, exactly matching the three placeholders.
                _argIndex = 2
                // Duplicate ids are each bound to their own placeholder, but IN tests membership,
                // so a matching row still appears only once.
                for (_item: String in remoteNoteIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                // Ids with no local row add nothing, so the list can be shorter than the input and
                // its positions do not follow the input order.
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item_1 = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item_1)
                }
                _result
            }
        }
    }

    /**
     * Emits the room's active day-only notes whose dayKey is at least startDayKey and below
     * endDayKeyExclusive, latest dayKey first and newest update first within a day. The range is
     * half-open, so two ranges that share a boundary key never list the same note twice.
     */
    override fun observeMonthNotesForDayHome(
        localRoomId: String,
        startDayKey: String,
        endDayKeyExclusive: String,
    ): Flow<List<LocalNoteEntity>> {
        // dayKey is compared as text, so the range picks the intended days only if keys sort as
        // text in the same order as the days they stand for, for instance fixed-width keys padded
        // with leading zeros. Rows with a NULL dayKey fail both comparisons and are never listed.
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'active'
      AND onlyDay = 1
      AND dayKey >= ?
      AND dayKey < ?
    ORDER BY dayKey DESC, localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                // Three parameters in SQL order: room, inclusive lower bound, exclusive upper
                // bound. If startDayKey is not below endDayKeyExclusive no row can pass both tests
                // and the Flow emits empty lists.
                _stmt.bindText(_argIndex, startDayKey)
                _argIndex = 3
                _stmt.bindText(_argIndex, endDayKeyExclusive)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                // Rows come in dayKey DESC then localUpdatedAt DESC order, so all notes of one day
                // are adjacent and the newest of each day comes first.
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    // Every row here has status active and onlyDay 1 because of the WHERE clause.
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Emits all active notes of the room, newest localUpdatedAt first, with no row limit, so the
     * list grows with the room. Archived notes and any other status are left out by the 'active'
     * literal. Pinned notes are included in their date position and are not moved to the top;
     * observePinnedNotes lists them separately.
     */
    override fun observeRecentNotes(localRoomId: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'active'
    ORDER BY localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Emits the room's active notes with pinned = 1, newest first. Since bindAllColumns writes
     * true as 1, every pinned note stored through this DAO qualifies; pinned notes whose status is
     * not active are left out.
     */
    override fun observePinnedNotes(localRoomId: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'active'
      AND pinned = 1
    ORDER BY localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    // The WHERE clause keeps only pinned = 1, so this read yields true for every
                    // row of this Flow.
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Emits every active day-only note of the room across all days, latest dayKey first, then
     * newest update. observeMonthNotesForDayHome uses the same filter and order limited to a
     * dayKey range; this one has no bound, so its size grows with the room's history.
     */
    override fun observeDiaryNotes(localRoomId: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'active'
      AND onlyDay = 1
    ORDER BY dayKey DESC, localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                // Each emission rebuilds the whole list from the first row; there is no paging.
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
                    }
                    val _tmpClientKey: String
                    _tmpClientKey = _stmt.getText(_columnIndexOfClientKey)
                    // SQLite sorts NULL below every text value, so under dayKey DESC a day-only
                    // note with a NULL dayKey lands after all dated ones and stays in the list.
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Emits notes whose status is the text archived, newest localUpdatedAt first. Only status is
     * tested: archivedAt is read into the entity but plays no part in selection, so a row with
     * status archived and a NULL archivedAt is still listed, while one with archivedAt set but
     * another status is not.
     */
    override fun observeArchivedNotes(localRoomId: String): Flow<List<LocalNoteEntity>> {
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'archived'
    ORDER BY localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    // status reads back as archived for every row in this Flow.
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * Emits active notes in the room whose title or text contains the query as a substring,
     * ignoring case as far as LOWER folds it, newest first. INSTR looks for a literal substring,
     * so % and _ in the query match themselves instead of acting as wildcards as they would with
     * LIKE. An empty query is found at position 1 of every string, so it matches every active
     * note.
     */
    override fun searchNotes(localRoomId: String, query: String): Flow<List<LocalNoteEntity>> {
        // Both sides of each INSTR are lowered: a query Milk becomes milk and matches a title Buy
        // milk, where INSTR returns 5 and the test > 0 holds; a miss returns 0.
        val _sql: String = """
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND status = 'active'
      AND (
          INSTR(LOWER(title), LOWER(?)) > 0
          OR INSTR(LOWER(text), LOWER(?)) > 0
      )
    ORDER BY localUpdatedAt DESC
"""
        return createFlow(__db, false, arrayOf("local_notes")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                // The query is bound twice, to parameters 2 and 3, because each INSTR has its own
                // placeholder. An unbound third parameter would be NULL, INSTR would return NULL
                // and the text side would never match, so only titles would be searched.
                _stmt.bindText(_argIndex, query)
                _argIndex = 3
                _stmt.bindText(_argIndex, query)
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    // title and text are returned with their stored casing; LOWER is applied only
                    // inside the SQL comparison.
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item)
                }
                _result
            }
        }
    }

    /**
     * One-shot form of observeCountByRoom: counts all notes of the room regardless of status, on a
     * read-only connection without a transaction.
     */
    override suspend fun countByRoom(localRoomId: String): Int = performSuspending(__db, true, false) { _connection ->
        val _sql: String = """
        SELECT COUNT(*) FROM local_notes
        WHERE localRoomId = ?
    """
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, localRoomId)
            val _result: Int
            if (_stmt.step()) {
                val _tmp: Int
                // COUNT(*) yields one row, so this reads its column 0; the 0 fallback below is
                // reached only if no row comes back.
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp
            } else {
                _result = 0
            }
            _result
        }
    }

    /**
     * Returns at most limit notes of the room whose syncState is one of the given strings, oldest
     * localUpdatedAt first, so the notes waiting longest come first. The SQL is assembled per call
     * because the IN list length varies, while the limit stays a bound parameter placed after the
     * list.
     */
    override suspend fun findNotesBySyncStates(
        localRoomId: String,
        syncStates: List<String>,
        limit: Int,
    ): List<LocalNoteEntity> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("""
    SELECT * FROM local_notes
    WHERE localRoomId = ?
      AND syncState IN (""")
        // _inputSize fixes both the number of placeholders and, further down, the position of the
        // limit parameter.
        val _inputSize: Int = syncStates.size
        // With an empty syncStates list no placeholder is written and IN () matches nothing, so
        // the result is empty whatever limit is.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("""
""")
        // Ascending order puts the least recently changed note first; ties on localUpdatedAt have
        // no defined order.
        _stringBuilder.append("    ORDER BY localUpdatedAt ASC")
        _stringBuilder.append("""
""")
        _stringBuilder.append("    LIMIT ")
        // LIMIT takes a placeholder rather than the number itself, so the SQL text contains no
        // caller values and only its IN list length varies.
        _stringBuilder.append("?")
        _stringBuilder.append("""
""")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                // syncStates fill parameters 2 to 1 + _inputSize in list order.
                for (_item: String in syncStates) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // The loop already left _argIndex at this value; the assignment states it
                // directly. With states pending and failed and limit 20: room at 1, states at 2
                // and 3, limit at 2 + 2 = 4, the last ? in the text.
                _argIndex = 2 + _inputSize
                // limit is widened to Long for binding. SQLite returns no rows for LIMIT 0 and
                // treats a negative LIMIT as no upper bound, so -1 returns every match.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfLocalNoteId: Int = getColumnIndexOrThrow(_stmt, "localNoteId")
                val _columnIndexOfLocalRoomId: Int = getColumnIndexOrThrow(_stmt, "localRoomId")
                val _columnIndexOfRemoteNoteId: Int = getColumnIndexOrThrow(_stmt, "remoteNoteId")
                val _columnIndexOfClientKey: Int = getColumnIndexOrThrow(_stmt, "clientKey")
                val _columnIndexOfDayKey: Int = getColumnIndexOrThrow(_stmt, "dayKey")
                val _columnIndexOfOnlyDay: Int = getColumnIndexOrThrow(_stmt, "onlyDay")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "contentJson")
                val _columnIndexOfMediaJson: Int = getColumnIndexOrThrow(_stmt, "mediaJson")
                val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
                val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
                val _columnIndexOfLocalRevision: Int = getColumnIndexOrThrow(_stmt, "localRevision")
                val _columnIndexOfSubmittedRevision: Int = getColumnIndexOrThrow(_stmt, "submittedRevision")
                val _columnIndexOfRemoteVersion: Int = getColumnIndexOrThrow(_stmt, "remoteVersion")
                val _columnIndexOfRemoteUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "remoteUpdatedAt")
                val _columnIndexOfPendingSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotJson")
                val _columnIndexOfPendingSnapshotBaseVersion: Int = getColumnIndexOrThrow(_stmt, "pendingSnapshotBaseVersion")
                val _columnIndexOfConflictSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "conflictSnapshotJson")
                val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
                val _columnIndexOfLastSyncError: Int = getColumnIndexOrThrow(_stmt, "lastSyncError")
                val _columnIndexOfLocalUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "localUpdatedAt")
                val _result: MutableList<LocalNoteEntity> = mutableListOf()
                // At most limit iterations run, since SQLite stops producing rows once the LIMIT
                // is reached.
                while (_stmt.step()) {
                    val _item_1: LocalNoteEntity
                    val _tmpLocalNoteId: String
                    _tmpLocalNoteId = _stmt.getText(_columnIndexOfLocalNoteId)
                    val _tmpLocalRoomId: String
                    _tmpLocalRoomId = _stmt.getText(_columnIndexOfLocalRoomId)
                    val _tmpRemoteNoteId: String?
                    if (_stmt.isNull(_columnIndexOfRemoteNoteId)) {
                        _tmpRemoteNoteId = null
                    } else {
                        _tmpRemoteNoteId = _stmt.getText(_columnIndexOfRemoteNoteId)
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
                    val _tmpMediaJson: String?
                    if (_stmt.isNull(_columnIndexOfMediaJson)) {
                        _tmpMediaJson = null
                    } else {
                        _tmpMediaJson = _stmt.getText(_columnIndexOfMediaJson)
                    }
                    val _tmpPinned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfPinned).toInt()
                    _tmpPinned = _tmp_1 != 0
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpArchivedAt: Long?
                    if (_stmt.isNull(_columnIndexOfArchivedAt)) {
                        _tmpArchivedAt = null
                    } else {
                        _tmpArchivedAt = _stmt.getLong(_columnIndexOfArchivedAt)
                    }
                    val _tmpDeletedAt: Long?
                    if (_stmt.isNull(_columnIndexOfDeletedAt)) {
                        _tmpDeletedAt = null
                    } else {
                        _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    }
                    val _tmpLocalRevision: Long
                    _tmpLocalRevision = _stmt.getLong(_columnIndexOfLocalRevision)
                    val _tmpSubmittedRevision: Long?
                    if (_stmt.isNull(_columnIndexOfSubmittedRevision)) {
                        _tmpSubmittedRevision = null
                    } else {
                        _tmpSubmittedRevision = _stmt.getLong(_columnIndexOfSubmittedRevision)
                    }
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
                    val _tmpPendingSnapshotBaseVersion: Long?
                    if (_stmt.isNull(_columnIndexOfPendingSnapshotBaseVersion)) {
                        _tmpPendingSnapshotBaseVersion = null
                    } else {
                        _tmpPendingSnapshotBaseVersion = _stmt.getLong(_columnIndexOfPendingSnapshotBaseVersion)
                    }
                    val _tmpConflictSnapshotJson: String?
                    if (_stmt.isNull(_columnIndexOfConflictSnapshotJson)) {
                        _tmpConflictSnapshotJson = null
                    } else {
                        _tmpConflictSnapshotJson = _stmt.getText(_columnIndexOfConflictSnapshotJson)
                    }
                    val _tmpSyncState: String
                    _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
                    val _tmpLastSyncError: String?
                    if (_stmt.isNull(_columnIndexOfLastSyncError)) {
                        _tmpLastSyncError = null
                    } else {
                        _tmpLastSyncError = _stmt.getText(_columnIndexOfLastSyncError)
                    }
                    val _tmpLocalUpdatedAt: Long
                    _tmpLocalUpdatedAt = _stmt.getLong(_columnIndexOfLocalUpdatedAt)
                    _item_1 = LocalNoteEntity(
                        localNoteId = _tmpLocalNoteId,
                        localRoomId = _tmpLocalRoomId,
                        remoteNoteId = _tmpRemoteNoteId,
                        clientKey = _tmpClientKey,
                        dayKey = _tmpDayKey,
                        onlyDay = _tmpOnlyDay,
                        title = _tmpTitle,
                        text = _tmpText,
                        contentJson = _tmpContentJson,
                        mediaJson = _tmpMediaJson,
                        pinned = _tmpPinned,
                        status = _tmpStatus,
                        archivedAt = _tmpArchivedAt,
                        deletedAt = _tmpDeletedAt,
                        localRevision = _tmpLocalRevision,
                        submittedRevision = _tmpSubmittedRevision,
                        remoteVersion = _tmpRemoteVersion,
                        remoteUpdatedAt = _tmpRemoteUpdatedAt,
                        pendingSnapshotJson = _tmpPendingSnapshotJson,
                        pendingSnapshotBaseVersion = _tmpPendingSnapshotBaseVersion,
                        conflictSnapshotJson = _tmpConflictSnapshotJson,
                        syncState = _tmpSyncState,
                        lastSyncError = _tmpLastSyncError,
                        localUpdatedAt = _tmpLocalUpdatedAt,
                    )
                    _result.add(_item_1)
                }
                _result
            }
        }
    }

    /**
     * Deletes one note matched by room and note id, in a write transaction. Deleting a note that
     * does not exist changes nothing and raises no error; an actual deletion makes every Flow here
     * re-run, and observeById then emits null for that note.
     */
    override suspend fun deleteById(localRoomId: String, localNoteId: String) {
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = """
        DELETE FROM local_notes
        WHERE localRoomId = ?
          AND localNoteId = ?
    """
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                _argIndex = 2
                _stmt.bindText(_argIndex, localNoteId)
                // step() executes the DELETE; it produces no rows, so its result is ignored and
                // the changed-row count is not reported to the caller.
                _stmt.step()
            }
        }
    }

    /**
     * Removes all notes of one room with a single DELETE inside one transaction, so collectors of
     * the Flows see the room either as it was or empty, never half-deleted; other rooms are
     * untouched.
     */
    override suspend fun deleteByRoom(localRoomId: String) {
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = """
        DELETE FROM local_notes
        WHERE localRoomId = ?
    """
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, localRoomId)
                // One step runs the whole DELETE however many rows match.
                _stmt.step()
            }
        }
    }

    /**
     * Stores the outcome of a sync for one note: writes remoteNoteId, remoteVersion,
     * submittedRevision, syncState and lastSyncError and leaves the other 19 columns as they are.
     * localUpdatedAt is not touched, so recording a sync does not move the note in the
     * newest-first lists. It returns the changed-row count, 1 when a note with those ids exists
     * and 0 when none does, so a note deleted meanwhile shows up as 0 instead of an error.
     */
    override suspend fun updateSyncResult(
        localRoomId: String,
        localNoteId: String,
        remoteNoteId: String,
        remoteVersion: Long,
        submittedRevision: Long,
        syncState: String,
        lastSyncError: String?,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = """
    UPDATE local_notes
    SET remoteNoteId = ?,
        remoteVersion = ?,
        submittedRevision = ?,
        syncState = ?,
        lastSyncError = ?
    WHERE localRoomId = ?
      AND localNoteId = ?
"""
        // The statement is closed by use only after getTotalChangedRows has read the count, so the
        // count is taken while the transaction is still open.
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            // SET values take parameters 1 to 5 in the order they appear in SET, and the WHERE ids
            // take 6 and 7; the function's argument order differs, so each bind states its
            // position explicitly.
            _stmt.bindText(_argIndex, remoteNoteId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, remoteVersion)
            _argIndex = 3
            _stmt.bindLong(_argIndex, submittedRevision)
            _argIndex = 4
            _stmt.bindText(_argIndex, syncState)
            _argIndex = 5
            // A null lastSyncError binds SQL NULL and so clears any previous error text; a
            // non-null one replaces it.
            if (lastSyncError == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, lastSyncError)
            }
            _argIndex = 6
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 7
            _stmt.bindText(_argIndex, localNoteId)
            _stmt.step()
            // getTotalChangedRows reads SQLite's count of rows changed by the most recent
            // statement on this connection, which is the UPDATE just stepped; it has to be read
            // before any other statement runs on the same connection, or it would report that
            // statement instead.
            getTotalChangedRows(_connection)
        }
    }

    /**
     * Sets syncState to pendingState for every note of the room whose syncState equals
     * syncingState, and returns how many notes changed. Both state strings come from the caller.
     * With three notes at syncingState and two at other states, the result is 3 and only those
     * three are rewritten; notes in other rooms are never touched.
     */
    override suspend fun recoverInterruptedSyncs(
        localRoomId: String,
        syncingState: String,
        pendingState: String,
    ): Int = performSuspending(__db, false, true) { _connection ->
        val _sql: String = """
    UPDATE local_notes
    SET syncState = ?
    WHERE localRoomId = ?
      AND syncState = ?
"""
        _connection.prepare(_sql).use { _stmt ->
            var _argIndex: Int = 1
            // pendingState is parameter 1 because SET precedes WHERE in the SQL, even though it is
            // the last argument of the function; syncingState is parameter 3.
            _stmt.bindText(_argIndex, pendingState)
            _argIndex = 2
            _stmt.bindText(_argIndex, localRoomId)
            _argIndex = 3
            _stmt.bindText(_argIndex, syncingState)
            _stmt.step()
            // SQLite counts every row the UPDATE matched, so if syncingState equals pendingState
            // the matching rows are rewritten with the same value and still counted.
            getTotalChangedRows(_connection)
        }
    }

    /**
     * The companion reports the type converters this DAO needs: none, since every column is bound
     * and read with plain text, integer or null calls.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
