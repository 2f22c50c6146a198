/*
 * Where a preview target was reached from, with its string value.
 */
package top.role.android.feature.entity.service

internal enum class EntityServiceReferenceSource(val value: String) {
    REFERENCE("reference"),
    RESULT("result"),
}
