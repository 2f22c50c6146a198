package top.role.android.core.data.note

import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.model.note.PersistedNoteSyncSnapshot

/** A note ready for push: its images, sync snapshot and the expected revision. */
internal data class PreparedNotePush(
    val note: LocalNoteEntity,
    val images: List<LocalNoteImageEntity>,
    val snapshot: PersistedNoteSyncSnapshot,
    val expectedRevision: Long,
)
