package top.role.android.core.model.image

/**
 * rawValue is the stored string form of each state, and fromRaw maps it back to an entry.
 */
enum class NoteImageUploadState(val rawValue: String) {
    Pending("pending"),
    Uploading("uploading"),
    RemoteReady("remoteReady"),
    Uploaded("uploaded"),
    Failed("failed");

    companion object {
        // Unknown or missing values fall back to Pending
        fun fromRaw(value: String?): NoteImageUploadState = entries.firstOrNull { it.rawValue == value } ?: Pending
    }
}
