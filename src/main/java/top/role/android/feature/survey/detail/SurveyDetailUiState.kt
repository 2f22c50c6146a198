/*
 * Holds the immutable state of one survey's detail screen: loading and submit flags, the loaded
 * survey and its question groups, the current group position, the answers keyed by field id, and
 * any messages.
 */
package top.role.android.feature.survey.detail

import top.role.android.core.model.survey.MobileSurveyDetail
import top.role.android.core.model.survey.MobileSurveyGroup

data class SurveyDetailUiState(
    val loading: Boolean = false,
    val signedOut: Boolean = false,
    val detail: MobileSurveyDetail? = null,
    val groups: List<MobileSurveyGroup> = emptyList(),
    val currentGroupIndex: Int = 0,
    val answers: Map<String, Any> = emptyMap(),
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val submitMessage: String? = null,
    val errorMessage: String? = null,
)
