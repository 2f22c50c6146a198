/*
 * Maps each week-start choice to the string used to store it and to its display label.
 */
package top.role.android.core.preferences

enum class WeekStart(val storageValue: String) {
    Monday("monday"),
    Sunday("sunday");

    companion object {
        /**
         * Null or unrecognized stored values fall back to Monday.
         */
        fun fromStorage(value: String?): WeekStart =
            entries.firstOrNull { it.storageValue == value } ?: Monday
    }
}

fun WeekStart.displayLabel(): String =
    when (this) {
        WeekStart.Monday -> "星期一"
        WeekStart.Sunday -> "星期日"
    }
