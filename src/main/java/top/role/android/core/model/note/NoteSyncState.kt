/*
 * Lists a note's sync states with their stored strings and maps a stored string back to a state.
 */
package top.role.android.core.model.note

/**
 * 笔记本地与远端同步状态。
 */
public enum class NoteSyncState(public val rawValue: String) {
    LocalOnly("localOnly"),
    Pending("pending"),
    Syncing("syncing"),
    Synced("synced"),
    Conflict("conflict"),
    Failed("failed");

    public companion object {
        /**
         * Matching is exact and case-sensitive, so null, "Synced" or any unknown string yields
         * LocalOnly.
         */
        public fun fromRaw(value: String?): NoteSyncState =
            entries.firstOrNull { it.rawValue == value } ?: LocalOnly
    }
}
