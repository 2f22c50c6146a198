/*
 * Survey list modes, each paired with a string value.
 */
package top.role.android.core.model.survey

enum class MobileSurveyListMode(
    val value: String,
) {
    Featured("featured"),
    Latest("latest"),
    ;

    companion object {
        /**
         * Null or unmatched values fall back to Featured.
         */
        fun fromValue(value: String?): MobileSurveyListMode =
            entries.firstOrNull { it.value == value } ?: Featured
    }
}
