/*
 * Closed set of refresh outcomes, where every case except SkippedInFlight carries a note id and a
 * version.
 */
package top.role.android.core.data.image.note

sealed interface NoteMediaRefreshResult {
    data object SkippedInFlight : NoteMediaRefreshResult
    data class BaselineEstablished(
        val noteId: String,
        val version: Long,
    ) : NoteMediaRefreshResult
    data class Refreshed(
        val noteId: String,
        val version: Long,
        val mediaCount: Int,
    ) : NoteMediaRefreshResult
    data class PreservedLocal(
        val noteId: String,
        val version: Long,
    ) : NoteMediaRefreshResult
    /**
     * In this case the version field is named remoteVersion.
     */
    data class Conflict(
        val noteId: String,
        val remoteVersion: Long,
    ) : NoteMediaRefreshResult
}
