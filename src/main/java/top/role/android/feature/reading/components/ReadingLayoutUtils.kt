/*
 * Maps an alignment string to a TextAlign. Null or unrecognized values, such as "start", fall back
 * to left alignment.
 */
package top.role.android.feature.reading.components

import androidx.compose.ui.text.style.TextAlign

internal fun resolveMobileTextAlign(align: String?): TextAlign =
    when (align) {
        "center" -> TextAlign.Center
        "right" -> TextAlign.Right
        "justify" -> TextAlign.Justify
        "left" -> TextAlign.Left
        else -> TextAlign.Left
    }
