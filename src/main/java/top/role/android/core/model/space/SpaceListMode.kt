/*
 * Enumerates space list modes, each paired with its string value.
 */
package top.role.android.core.model.space

enum class SpaceListMode(
    val value: String,
) {
    Featured("featured"),
    Following("following"),
    Latest("latest");

    companion object {
        /**
         * Null or unmatched input falls back to Latest instead of failing.
         */
        fun fromValue(value: String?): SpaceListMode = entries.firstOrNull { it.value == value } ?: Latest
    }
}
