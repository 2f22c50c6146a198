package top.role.android.core.preferences

/**
 * The document reading size preset chosen in settings; DocReadingTypography scales the reader's
 * type from it. Entries are listed from the smallest to the largest, as the settings cards show them.
 */
enum class DocReadingPreset(
    val storageValue: String,
    val title: String,
    val description: String,
) {
    Compact(storageValue = "compact", title = "紧凑", description = "字号和行距更小，一屏显示更多内容。"),
    Standard(storageValue = "standard", title = "标准", description = "默认的字号与行距。"),
    Relaxed(storageValue = "relaxed", title = "舒展", description = "字号和行距更大，阅读更轻松。"),
    ;

    companion object {
        /**
         * Null or unrecognized stored strings fall back to Standard rather than failing.
         */
        fun fromStorage(value: String?): DocReadingPreset =
            entries.firstOrNull { it.storageValue == value } ?: Standard
    }
}
