/*
 * Two content list modes, each holding the string it is parsed from.
 */
package top.role.android.core.model.content

enum class ContentListMode(val value: String) {
    Featured("featured"),
    Latest("latest"),
    ;

    companion object {
        /**
         * Null or unknown strings yield Latest.
         */
        fun fromValue(value: String?): ContentListMode {
            return when (value) {
                "featured" -> Featured
                "latest" -> Latest
                else -> Latest
            }
        }
    }
}
