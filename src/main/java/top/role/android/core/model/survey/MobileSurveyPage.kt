package top.role.android.core.model.survey

import kotlinx.serialization.Serializable
import top.role.android.core.model.engage.MobileSurveyCard

/**
 * Every field has a default, so an empty object decodes as a finished, empty page.
 */
@Serializable
data class MobileSurveyPage(
    /** Survey cards of this page. */
    val page: List<MobileSurveyCard> = emptyList(),
    /** Whether paging is done. */
    val isDone: Boolean = true,
    /** Cursor to continue paging from. */
    val continueCursor: String = "",
)
