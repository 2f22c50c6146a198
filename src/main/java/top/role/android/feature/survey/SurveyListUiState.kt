/*
 * Holds one snapshot of a paged survey list: the loaded cards, separate flags for the first load
 * and next-page loads, an end-of-list flag, the continuation cursor and the last error.
 */
package top.role.android.feature.survey

import top.role.android.core.model.engage.MobileSurveyCard
import top.role.android.core.model.survey.MobileSurveyListMode

data class SurveyListUiState(
    val mode: MobileSurveyListMode = MobileSurveyListMode.Latest,
    val items: List<MobileSurveyCard> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val isDone: Boolean = false,
    val continueCursor: String = "",
    val errorMessage: String? = null
)
