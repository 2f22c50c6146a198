package top.role.android.feature.engage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.role.android.core.model.engage.MobileMarketCard

/** Item content for the market list; the click handler is remembered per handler and card. */
fun marketItemContent(
  items: List<MobileMarketCard>,
  onMarketClick: Function1<String, Unit>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val card = items[index]
  MarketEngageCard(card = card, onClick = remember(onMarketClick, card) { { onMarketClick.invoke(card.id) } })
}
