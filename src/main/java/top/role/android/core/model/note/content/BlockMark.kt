/*
 * Serializable inline formatting of one text run. Flags are true or absent, never false; colors
 * are "#AARRGGBB" strings, fontSize is in sp and fontFamily a generic family name.
 */
package top.role.android.core.model.note.content

import kotlinx.serialization.Serializable

@Serializable
data class BlockMark(
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null,
    val strikethrough: Boolean? = null,
    val code: Boolean? = null,
    val color: String? = null,
    val bgColor: String? = null,
    val fontSize: Double? = null,
    val fontFamily: String? = null,
    val subscript: Boolean? = null,
    val superscript: Boolean? = null,
)
