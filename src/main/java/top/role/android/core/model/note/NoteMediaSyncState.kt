package top.role.android.core.model.note

enum class NoteMediaSyncState(val rawValue: String) {
    Synced("synced"),
    Pending("pending"),
    Syncing("syncing"),
    Waiting("waiting"),
    Conflict("conflict");

    companion object {
        /**
         * A null or unmatched value, for example "done", falls back to Pending instead of
         * throwing.
         */
        fun fromRawValue(value: String?): NoteMediaSyncState = entries.firstOrNull {
            it.rawValue == value
        } ?: Pending
    }
}
