package top.role.android.feature.engage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.role.android.core.model.engage.MobileBountyCard

/** Item content for the bounty list; the click handler is remembered per handler and card. */
fun bountyItemContent(
  items: List<MobileBountyCard>,
  onBountyClick: Function1<String, Unit>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val card = items[index]
  BountyEngageCard(card = card, onClick = remember(onBountyClick, card) { { onBountyClick.invoke(card.id) } })
}
