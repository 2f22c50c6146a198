/*
 * Defines the Room database for notes, which exposes four DAOs, and a factory that opens it from
 * the file note.db.
 */
package top.role.android.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import top.role.android.core.database.note.dao.LocalNoteDao
import top.role.android.core.database.note.dao.LocalNoteImageDao
import top.role.android.core.database.note.dao.LocalNoteOperationDao
import top.role.android.core.database.note.dao.LocalRoomDao

/**
 * Room generates the implementation of this class and of each abstract DAO getter.
 */
abstract class NoteDatabase : RoomDatabase() {
    abstract fun localNoteDao(): LocalNoteDao

    abstract fun localNoteImageDao(): LocalNoteImageDao

    abstract fun localNoteOperationDao(): LocalNoteOperationDao

    abstract fun localRoomDao(): LocalRoomDao

    companion object {
        /**
         * Passes the application context so the database never keeps an Activity alive; each call
         * builds a separate instance over the same file.
         */
        fun create(context: Context): NoteDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                NoteDatabase::class.java,
                "note.db",
            ).build()
        }
    }
}
