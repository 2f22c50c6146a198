/*
 * The discover home's rows: each binds one card to the click callback that takes the card, and
 * keeps that handler stable for the same callback and card.
 */
package top.role.android.feature.discover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import top.role.android.core.model.content.MobileContentCard
import top.role.android.core.model.space.MobileSpaceCard
import top.role.android.core.model.topic.MobileTopicCard
import top.role.android.feature.discover.components.ContentCard
import top.role.android.feature.discover.components.EntityCard
import top.role.android.feature.discover.components.TopicCard

@Composable
internal fun SpaceCardItem(card: MobileSpaceCard, onClick: (MobileSpaceCard) -> Unit) {
    EntityCard(card = card, onClick = remember(onClick, card) { { onClick(card) } })
}

@Composable
internal fun TopicCardItem(card: MobileTopicCard, onClick: (MobileTopicCard) -> Unit) {
    TopicCard(topic = card, onClick = remember(onClick, card) { { onClick(card) } })
}

@Composable
internal fun ContentCardItem(card: MobileContentCard, onClick: (MobileContentCard) -> Unit) {
    ContentCard(card = card, onClick = remember(onClick, card) { { onClick(card) } })
}
