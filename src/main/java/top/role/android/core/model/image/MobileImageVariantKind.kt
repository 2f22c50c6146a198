/*
 * Maps image variant kinds to their raw strings.
 */
package top.role.android.core.model.image

enum class MobileImageVariantKind(val rawValue: String) {
    Avatar("avatar"),
    Thumb("thumb"),
    Card("card"),
    Cover("cover"),
    Hero("hero"),
    Preview("preview"),
    Original("original");

    companion object {
        /**
         * Unlike MobileImageScene.fromRaw, this never returns null, because null or unknown values
         * fall back to Original.
         */
        fun fromRaw(value: String?): MobileImageVariantKind = entries.firstOrNull { it.rawValue == value } ?: Original
    }
}
