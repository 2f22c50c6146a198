/*
 * Builds the app's Room database over three note tables and carries older on-disk files forward to
 * schema version 8. create() opens the file with the migration chain, and the DAO accessors are
 * the way callers reach the tables. Each Migration object runs raw SQL that turns schema N into
 * N+1, and Room applies them in sequence on open, so a version 1 file passes through all seven.
 * The migrated tables and indexes must come out matching what Room expects from the entity
 * classes.
 */
package top.role.android.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import top.role.android.core.database.dao.LocalNoteImageDao
import top.role.android.core.database.dao.LocalNoteMediaSyncDao
import top.role.android.core.database.entity.LocalNoteImageEntity
import top.role.android.core.database.entity.LocalNoteMediaSyncEntity
import top.role.android.core.database.note.LocalNoteDao
import top.role.android.core.database.note.LocalNoteEntity

/**
 * The version must equal the endVersion of the last registered migration. exportSchema = false
 * means Room writes no schema JSON at build time, so the SQL in these migrations is the only
 * record of each older schema.
 */
@Database(
    entities = [
        LocalNoteEntity::class,
        LocalNoteImageEntity::class,
        LocalNoteMediaSyncEntity::class,
    ],
    version = 8,
    exportSchema = false,
)
abstract class TopRoleDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these abstract accessors, and each returns a DAO bound to this
     * database instance.
     */
    abstract fun localNoteDao(): LocalNoteDao
    abstract fun localNoteImageDao(): LocalNoteImageDao
    abstract fun localNoteMediaSyncDao(): LocalNoteMediaSyncDao

    companion object {
        /**
         * Each call builds a separate database object on the same file. Callers should share one
         * instance rather than calling this repeatedly.
         */
        fun create(
            context: Context,
        ): TopRoleDatabase {
            // The application context is used so the database never holds an Activity or other
            // short-lived context. No destructive fallback is configured, so if a stored version
            // has no path of migrations up to 8, Room throws when the file is opened instead of
            // wiping the data.
            return Room.databaseBuilder(
                context.applicationContext,
                TopRoleDatabase::class.java,
                "toprole.db",
            )
                .addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                )
                .build()
        }

        /**
         * Existing rows get NULL in the new column. It has to be nullable because SQLite's ADD
         * COLUMN cannot add a NOT NULL column without a default.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    ALTER TABLE local_notes
                    ADD COLUMN pendingRemoteStatus TEXT
                    """.trimIndent()
                )
            }
        }

        /**
         * This is a nullable add like 1→2. Rows that existed before the upgrade start with no
         * stored conflict snapshot.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    ALTER TABLE local_notes
                    ADD COLUMN conflictSnapshotJson TEXT
                    """.trimIndent()
                )
            }
        }

        /**
         * IF NOT EXISTS lets this step run even when the table or indexes are already present,
         * without failing.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS local_note_images (
                        localImageKey TEXT NOT NULL,
                        ownerUserId TEXT NOT NULL,
                        noteLocalKey TEXT NOT NULL,
                        imageId TEXT,
                        localPath TEXT NOT NULL,
                        mime TEXT NOT NULL,
                        width INTEGER,
                        height INTEGER,
                        bytes INTEGER NOT NULL,
                        uploadState TEXT NOT NULL,
                        uploadError TEXT,
                        position INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        PRIMARY KEY(localImageKey)
                    )
                    """.trimIndent()
                )

                // This composite index serves lookups of a note's images by owner. The column
                // order matters: a query filtering only on noteLocalKey cannot use it.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    index_local_note_images_ownerUserId_noteLocalKey
                    ON local_note_images(
                        ownerUserId,
                        noteLocalKey
                    )
                    """.trimIndent()
                )

                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    index_local_note_images_ownerUserId_imageId
                    ON local_note_images(
                        ownerUserId,
                        imageId
                    )
                    """.trimIndent()
                )

                // This index is keyed on uploadState alone, so it is not tied to an owner.
                // Migration 7→8 leaves it in place because its name and column are unaffected by
                // the owner rename.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    index_local_note_images_uploadState
                    ON local_note_images(
                        uploadState
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * This migration adds the per-note media sync table. syncKey is the primary key, and the
         * owner/note pair is also constrained to be unique by the index below.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS local_note_media_sync (
                        syncKey TEXT NOT NULL,
                        ownerUserId TEXT NOT NULL,
                        noteLocalKey TEXT NOT NULL,
                        noteId TEXT,
                        remoteVersion INTEGER,
                        remoteUpdatedAt INTEGER,
                        syncStateRaw TEXT NOT NULL,
                        pendingSnapshotJson TEXT,
                        conflictSnapshotJson TEXT,
                        lastSyncError TEXT,
                        localUpdatedAt INTEGER NOT NULL,
                        PRIMARY KEY(syncKey)
                    )
                    """.trimIndent()
                )

                // Because this index is UNIQUE, SQLite rejects a second row with the same
                // ownerUserId and noteLocalKey, which limits each owner's note to one sync row.
                db.execSQL(
                    """
                    CREATE UNIQUE INDEX IF NOT EXISTS
                    index_local_note_media_sync_ownerUserId_noteLocalKey
                    ON local_note_media_sync(
                        ownerUserId,
                        noteLocalKey
                    )
                    """.trimIndent()
                )

                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    index_local_note_media_sync_ownerUserId_noteId
                    ON local_note_media_sync(
                        ownerUserId,
                        noteId
                    )
                    """.trimIndent()
                )

                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS
                    index_local_note_media_sync_ownerUserId_syncStateRaw
                    ON local_note_media_sync(
                        ownerUserId,
                        syncStateRaw
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * SQLite cannot drop a NOT NULL constraint in place. This step relaxes localPath, mime and
         * bytes to nullable by rebuilding the table with the create, copy, drop and rename steps.
         */
        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE local_note_images_new (
                        localImageKey TEXT NOT NULL PRIMARY KEY,
                        ownerUserId TEXT NOT NULL,
                        noteLocalKey TEXT NOT NULL,
                        imageId TEXT,
                        localPath TEXT,
                        mime TEXT,
                        width INTEGER,
                        height INTEGER,
                        bytes INTEGER,
                        uploadState TEXT NOT NULL,
                        uploadError TEXT,
                        position INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL
                    )
                    """.trimIndent()
                )

                // The columns are listed explicitly on both sides so each value lands in the
                // same-named column, whatever the physical column order. Every old row satisfies
                // the looser constraints, so the copy keeps all rows.
                db.execSQL(
                    """
                    INSERT INTO local_note_images_new (
                        localImageKey,
                        ownerUserId,
                        noteLocalKey,
                        imageId,
                        localPath,
                        mime,
                        width,
                        height,
                        bytes,
                        uploadState,
                        uploadError,
                        position,
                        createdAt,
                        updatedAt
                    )
                    SELECT
                        localImageKey,
                        ownerUserId,
                        noteLocalKey,
                        imageId,
                        localPath,
                        mime,
                        width,
                        height,
                        bytes,
                        uploadState,
                        uploadError,
                        position,
                        createdAt,
                        updatedAt
                    FROM local_note_images
                    """.trimIndent()
                )

                // Dropping the old table also drops its three indexes, which is why they are
                // recreated after the rename.
                db.execSQL("DROP TABLE local_note_images")
                // The rename has to come after the drop. Otherwise the name local_note_images
                // would still be taken.
                db.execSQL("ALTER TABLE local_note_images_new RENAME TO local_note_images")

                // These are recreated with the exact names and columns from version 4. Room checks
                // the indexes against the entity definitions on open and fails the migration if
                // they differ.
                db.execSQL(
                    """
                    CREATE INDEX index_local_note_images_ownerUserId_noteLocalKey
                    ON local_note_images(
                        ownerUserId,
                        noteLocalKey
                    )
                    """.trimIndent()
                )

                db.execSQL(
                    """
                    CREATE INDEX index_local_note_images_ownerUserId_imageId
                    ON local_note_images(
                        ownerUserId,
                        imageId
                    )
                    """.trimIndent()
                )

                db.execSQL(
                    """
                    CREATE INDEX index_local_note_images_uploadState
                    ON local_note_images(
                        uploadState
                    )
                    """.trimIndent()
                )
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both columns are nullable, so existing notes start with NULL content JSON until
                // the app writes them.
                db.execSQL("ALTER TABLE local_notes ADD COLUMN contentJson TEXT")
                db.execSQL("ALTER TABLE local_notes ADD COLUMN syncedContentJson TEXT")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite before 3.25 (Android 10 and older) has no RENAME COLUMN, so each table is
                // rebuilt with the create, copy, drop and rename steps of 5→6, the owner column
                // under its new name. Dropping the old table drops its indexes, so each one is
                // created again below, the ownerUserId ones under a localOwnerUserId name, as Room
                // compares index names.
                db.execSQL("CREATE TABLE local_notes_new (rowId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, localKey TEXT NOT NULL, localOwnerUserId TEXT NOT NULL, noteId TEXT, clientKey TEXT NOT NULL, dayKey TEXT, onlyDay INTEGER NOT NULL, title TEXT NOT NULL, text TEXT NOT NULL, contentJson TEXT, pinned INTEGER NOT NULL, remoteStatus TEXT NOT NULL, pendingRemoteStatus TEXT, syncedDayKey TEXT, syncedOnlyDay INTEGER NOT NULL, syncedTitle TEXT NOT NULL, syncedText TEXT NOT NULL, syncedContentJson TEXT, syncedPinned INTEGER NOT NULL, remoteVersion INTEGER, remoteUpdatedAt INTEGER, pendingSnapshotJson TEXT, conflictSnapshotJson TEXT, localUpdatedAt INTEGER NOT NULL, syncState TEXT NOT NULL, lastSyncError TEXT)")
                db.execSQL("INSERT INTO local_notes_new (rowId, localKey, localOwnerUserId, noteId, clientKey, dayKey, onlyDay, title, text, contentJson, pinned, remoteStatus, pendingRemoteStatus, syncedDayKey, syncedOnlyDay, syncedTitle, syncedText, syncedContentJson, syncedPinned, remoteVersion, remoteUpdatedAt, pendingSnapshotJson, conflictSnapshotJson, localUpdatedAt, syncState, lastSyncError) SELECT rowId, localKey, ownerUserId, noteId, clientKey, dayKey, onlyDay, title, text, contentJson, pinned, remoteStatus, pendingRemoteStatus, syncedDayKey, syncedOnlyDay, syncedTitle, syncedText, syncedContentJson, syncedPinned, remoteVersion, remoteUpdatedAt, pendingSnapshotJson, conflictSnapshotJson, localUpdatedAt, syncState, lastSyncError FROM local_notes")
                db.execSQL("DROP TABLE local_notes")
                db.execSQL("ALTER TABLE local_notes_new RENAME TO local_notes")
                db.execSQL("CREATE UNIQUE INDEX index_local_notes_localKey ON local_notes(localKey)")
                // The six new local_notes indexes mirror the six that went with the old table, in
                // the same order, with only the owner column and its name changed. They use no IF
                // NOT EXISTS because the new names cannot exist yet at version 7.
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId ON local_notes(localOwnerUserId)")
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId_noteId ON local_notes(localOwnerUserId, noteId)")
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId_clientKey ON local_notes(localOwnerUserId, clientKey)")
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId_dayKey ON local_notes(localOwnerUserId, dayKey)")
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId_onlyDay_dayKey ON local_notes(localOwnerUserId, onlyDay, dayKey)")
                db.execSQL("CREATE INDEX index_local_notes_localOwnerUserId_syncState ON local_notes(localOwnerUserId, syncState)")

                // The two owner-based image indexes get the new name;
                // index_local_note_images_uploadState is created again under its own name.
                db.execSQL("CREATE TABLE local_note_images_new (localImageKey TEXT NOT NULL PRIMARY KEY, localOwnerUserId TEXT NOT NULL, noteLocalKey TEXT NOT NULL, imageId TEXT, localPath TEXT, mime TEXT, width INTEGER, height INTEGER, bytes INTEGER, uploadState TEXT NOT NULL, uploadError TEXT, position INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
                db.execSQL("INSERT INTO local_note_images_new (localImageKey, localOwnerUserId, noteLocalKey, imageId, localPath, mime, width, height, bytes, uploadState, uploadError, position, createdAt, updatedAt) SELECT localImageKey, ownerUserId, noteLocalKey, imageId, localPath, mime, width, height, bytes, uploadState, uploadError, position, createdAt, updatedAt FROM local_note_images")
                db.execSQL("DROP TABLE local_note_images")
                db.execSQL("ALTER TABLE local_note_images_new RENAME TO local_note_images")
                db.execSQL("CREATE INDEX index_local_note_images_uploadState ON local_note_images(uploadState)")
                db.execSQL("CREATE INDEX index_local_note_images_localOwnerUserId_noteLocalKey ON local_note_images(localOwnerUserId, noteLocalKey)")
                db.execSQL("CREATE INDEX index_local_note_images_localOwnerUserId_imageId ON local_note_images(localOwnerUserId, imageId)")

                // The sync table follows the same rebuild, drop and recreate pattern as the other
                // two tables.
                db.execSQL("CREATE TABLE local_note_media_sync_new (syncKey TEXT NOT NULL PRIMARY KEY, localOwnerUserId TEXT NOT NULL, noteLocalKey TEXT NOT NULL, noteId TEXT, remoteVersion INTEGER, remoteUpdatedAt INTEGER, syncStateRaw TEXT NOT NULL, pendingSnapshotJson TEXT, conflictSnapshotJson TEXT, lastSyncError TEXT, localUpdatedAt INTEGER NOT NULL)")
                db.execSQL("INSERT INTO local_note_media_sync_new (syncKey, localOwnerUserId, noteLocalKey, noteId, remoteVersion, remoteUpdatedAt, syncStateRaw, pendingSnapshotJson, conflictSnapshotJson, lastSyncError, localUpdatedAt) SELECT syncKey, ownerUserId, noteLocalKey, noteId, remoteVersion, remoteUpdatedAt, syncStateRaw, pendingSnapshotJson, conflictSnapshotJson, lastSyncError, localUpdatedAt FROM local_note_media_sync")
                db.execSQL("DROP TABLE local_note_media_sync")
                db.execSQL("ALTER TABLE local_note_media_sync_new RENAME TO local_note_media_sync")
                // The uniqueness from version 5 is kept here. Every row already satisfied it under
                // the old column name, so building this index cannot hit a duplicate.
                db.execSQL("CREATE UNIQUE INDEX index_local_note_media_sync_localOwnerUserId_noteLocalKey ON local_note_media_sync(localOwnerUserId, noteLocalKey)")
                db.execSQL("CREATE INDEX index_local_note_media_sync_localOwnerUserId_noteId ON local_note_media_sync(localOwnerUserId, noteId)")
                db.execSQL("CREATE INDEX index_local_note_media_sync_localOwnerUserId_syncStateRaw ON local_note_media_sync(localOwnerUserId, syncStateRaw)")
            }
        }
    }
}
