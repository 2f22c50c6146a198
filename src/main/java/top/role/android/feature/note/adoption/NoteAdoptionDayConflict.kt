/*
 * Holds the guest note and the target note involved in one adoption day conflict.
 */
package top.role.android.feature.note.adoption

import top.role.android.core.database.note.entity.LocalNoteEntity

data class NoteAdoptionDayConflict(
  val guestNote: LocalNoteEntity,
  val targetNote: LocalNoteEntity,
)
