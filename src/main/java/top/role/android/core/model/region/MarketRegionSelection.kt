/*
 * Holds a chosen province, city and district, each by name and code.
 */
package top.role.android.core.model.region

data class MarketRegionSelection(
    val provinceName: String,
    val provinceCode: String,
    val cityName: String,
    val cityCode: String,
    val districtName: String,
    val districtCode: String
) {
    /**
     * Blank names are dropped before joining, so an empty district leaves no trailing space.
     */
    val regionText: String
        get() = listOf(provinceName, cityName, districtName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
}
