package top.role.android.core.model.image

/**
 * rawValue is the stored string form of each state, and fromRaw maps it back to an entry.
 */
enum class NoteImageUploadState(val rawValue: String) {
    Local("local"),
    Uploading("uploading"),
    Uploaded("uploaded"),
    Failed("failed");

    companion object {
        // Unknown or missing values fall back to Local
        fun fromRaw(value: String?): NoteImageUploadState = entries.firstOrNull { it.rawValue == value } ?: Local
    }
}
