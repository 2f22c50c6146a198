/*
 * Holds a local sync entity and a media sync snapshot together in one value with read-only
 * properties.
 */
package top.role.android.core.data.image.note

import top.role.android.core.database.entity.LocalNoteMediaSyncEntity
import top.role.android.core.model.note.PersistedNoteMediaSyncSnapshot

internal data class PreparedNoteMediaPush(
    val state: LocalNoteMediaSyncEntity,
    val snapshot: PersistedNoteMediaSyncSnapshot,
)
