/*
 * Names the bounty list modes and turns a stored string back into a mode.
 */
package top.role.android.core.model.bounty

enum class MobileBountyListMode(val value: String) {
    Featured("featured"),
    Latest("latest");

    companion object {
        fun fromValue(value: String?): MobileBountyListMode {
            // A null or unmatched value, such as "popular", finds no entry and yields Featured.
            return entries.firstOrNull { it.value == value } ?: Featured
        }
    }
}
