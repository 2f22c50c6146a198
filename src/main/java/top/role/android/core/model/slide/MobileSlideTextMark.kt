package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * The styling of one text run. Absent keys decode as null, which the renderers treat as unset.
 */
@Serializable
data class MobileSlideTextMark(
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null,
    val strikethrough: Boolean? = null,
    val code: Boolean? = null,
    val color: String? = null,
    val bgColor: String? = null,
    val fontSize: Double? = null,
)
