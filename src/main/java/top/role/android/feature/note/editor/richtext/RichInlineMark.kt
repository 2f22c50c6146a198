/*
 * Defines inline text marks and maps each one to a Compose SpanStyle that sets a single attribute.
 * spanStyle builds the style to apply to a range. matches reads an existing style back to decide
 * whether that mark is present, so each branch must check the same attribute its style sets.
 */
package top.role.android.feature.note.editor.richtext

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration

enum class RichInlineMark(val label: String) {
    Bold(""),
    Italic(""),
    Underline(""),
    Strike(""),
    Code("Code"),
    Subscript(""),
    Superscript("");

    /**
     * Builds a fresh style on each access. Underline and Strike each set only one decoration.
     */
    val spanStyle: SpanStyle
        get() = when (this) {
            Bold -> SpanStyle(fontWeight = FontWeight.Bold)
            Italic -> SpanStyle(fontStyle = FontStyle.Italic)
            Underline -> SpanStyle(textDecoration = TextDecoration.Underline)
            Strike -> SpanStyle(textDecoration = TextDecoration.LineThrough)
            Code -> SpanStyle(fontFamily = FontFamily.Monospace)
            Subscript -> SpanStyle(baselineShift = BaselineShift.Subscript)
            Superscript -> SpanStyle(baselineShift = BaselineShift.Superscript)
        }

    fun matches(style: SpanStyle): Boolean = when (this) {
        Bold -> style.fontWeight == FontWeight.Bold
        Italic -> style.fontStyle == FontStyle.Italic
        // Uses contains rather than equality, so a combined underline and line-through decoration
        // matches both Underline and Strike.
        Underline -> style.textDecoration?.contains(TextDecoration.Underline) == true
        Strike -> style.textDecoration?.contains(TextDecoration.LineThrough) == true
        Code -> style.fontFamily == FontFamily.Monospace
        Subscript -> style.baselineShift == BaselineShift.Subscript
        Superscript -> style.baselineShift == BaselineShift.Superscript
    }
}
