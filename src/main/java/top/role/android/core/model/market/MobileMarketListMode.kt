package top.role.android.core.model.market

/**
 * value is the wire string, matched exactly and case-sensitively by fromValue.
 */
enum class MobileMarketListMode(
    val value: String,
) {
    Featured(value = "featured"),
    Latest(value = "latest"),
    ;

    companion object {
        // Unknown or missing values fall back to Featured.
        fun fromValue(
            value: String?,
        ): MobileMarketListMode =
            entries.firstOrNull { it.value == value } ?: Featured
    }
}
