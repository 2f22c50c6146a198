package top.role.android.feature.engage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.role.android.core.model.engage.MobileSurveyCard

/** Item content for the survey list; the click handler is remembered per handler and card. */
fun surveyItemContent(
  items: List<MobileSurveyCard>,
  onSurveyClick: Function1<String, Unit>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val card = items[index]
  SurveyEngageCard(card = card, onClick = remember(onSurveyClick, card) { { onSurveyClick.invoke(card.id) } })
}
