/*
 * Shows one survey card of a lazy list by its index and turns the id-taking click callback into a
 * handler bound to that card.
 */
package top.role.android.feature.survey

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.role.android.core.model.engage.MobileSurveyCard

@Composable
internal fun LazyItemScope.SurveyListItemContent(
    i: Int,
    items: List<MobileSurveyCard>,
    onSurveyClick: (String) -> Unit
) {
    // The caller must pass an index inside items, or this lookup throws.
    val card = items[i]
    // Keep the click handler stable across recompositions of the same card
    val onClick = remember(onSurveyClick, card) { { onSurveyClick(card.id) } }
    SurveyListCard(
        card = card,
        onClick = onClick
    )
}
