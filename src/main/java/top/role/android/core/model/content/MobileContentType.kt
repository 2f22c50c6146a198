package top.role.android.core.model.content

/**
 * value is the wire string; fromValue matches it exactly, so differently cased input becomes Doc.
 */
enum class MobileContentType(val value: String) {
    Slide("slide"),
    Doc("doc");

    companion object {
        // Unknown or missing values fall back to Doc
        fun fromValue(value: String?): MobileContentType = when (value) {
            Slide.value -> Slide
            Doc.value -> Doc
            else -> Doc
        }
    }
}
