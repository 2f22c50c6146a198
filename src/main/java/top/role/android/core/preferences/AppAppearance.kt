package top.role.android.core.preferences

/**
 * storageValue is the persisted form, so renaming one makes previously saved values unmatched and
 * they fall back to System.
 */
enum class AppAppearance(
    val storageValue: String,
) {
    System(storageValue = "system"),
    Light(storageValue = "light"),
    Dark(storageValue = "dark"),
    ;

    companion object {
        fun fromStorage(
            value: String?,
        ): AppAppearance {
            // Null or any unrecognised string yields System.
            return entries.firstOrNull { appearance ->
                appearance.storageValue == value
            } ?: System
        }
    }
}

fun AppAppearance.displayLabel(): String {
    // The when is exhaustive, so a new entry needs a label here.
    return when (this) {
        AppAppearance.System -> "跟随系统"
        AppAppearance.Light -> "浅色"
        AppAppearance.Dark -> "深色"
    }
}
