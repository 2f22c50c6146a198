/*
 * Room converters that store the note status enums as their rawValue strings and read them back
 * through fromRaw.
 */
package top.role.android.core.database.note

import androidx.room.TypeConverter
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState

internal class NoteTypeConverters {

    @TypeConverter
    fun noteRemoteStatusToString(value: NoteRemoteStatus?): String? = value?.rawValue

    @TypeConverter
    fun stringToNoteRemoteStatus(value: String?): NoteRemoteStatus? = value?.let(NoteRemoteStatus::fromRaw)

    @TypeConverter
    fun noteSyncStateToString(value: NoteSyncState): String = value.rawValue

    @TypeConverter
    fun stringToNoteSyncState(value: String): NoteSyncState = NoteSyncState.fromRaw(value)
}
