/*
 * Maps image scenes to their raw strings.
 */
package top.role.android.core.model.image

enum class MobileImageScene(val rawValue: String) {
    Avatar("avatar"),
    Note("note"),
    Conversation("conversation");

    companion object {
        /**
         * Null or unmatched input, including different casing, yields null.
         */
        fun fromRaw(value: String?): MobileImageScene? = entries.firstOrNull { it.rawValue == value }
    }
}
