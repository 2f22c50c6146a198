/*
 * Groups survey, bounty and market card lists for serialization; each list defaults to empty, so
 * an omitted list decodes as empty.
 */
package top.role.android.core.model.engage

import kotlinx.serialization.Serializable

@Serializable
data class MobileEngageHome(
    val surveyItems: List<MobileSurveyCard> = emptyList(),
    val bountyItems: List<MobileBountyCard> = emptyList(),
    val marketItems: List<MobileMarketCard> = emptyList(),
)
