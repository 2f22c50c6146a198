/*
 * Counts of one merged pull page: notes inserted, notes updated and notes skipped.
 */
package top.role.android.core.data.note

data class NotePullMergeResult(
    val inserted: Int,
    val updated: Int,
    val skipped: Int,
)
