/*
 * Lists the region picker's three depths in declared order, broadest first: province, city,
 * district.
 */
package top.role.android.feature.market.detail.components

internal enum class RegionPickerLevel {
    Province,
    City,
    District,
}
