/*
 * Renders the engage tab from an EngageUiState. It shows either one whole-screen message or a
 * single scrolling list with three sections: surveys, bounties and market items. EngageScreen
 * picks the branch, EngageHomeContent lays out the list, and the card composables draw one row
 * each. User actions go out only through the callbacks: a card passes its id to its section's
 * click lambda, a header's "查看全部" calls that section's more lambda, and both error views call
 * onRetry. Nothing is remembered here; every recomposition reads the state argument afresh.
 */
package top.role.android.feature.engage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.role.android.core.model.engage.MobileBountyCard
import top.role.android.core.model.engage.MobileMarketCard
import top.role.android.core.model.engage.MobileSurveyCard
import top.role.android.ui.components.RemoteMessageState

@Composable
fun EngageScreen(
    state: EngageUiState,
    onRetry: () -> Unit,
    onSurveyClick: (String) -> Unit,
    onSurveyMore: () -> Unit,
    onBountyClick: (String) -> Unit,
    onBountyMore: () -> Unit,
    onMarketClick: (String) -> Unit,
    onMarketMore: () -> Unit
) {
    // Reading home into a local lets the home != null branch pass its lists without further null
    // checks.
    val home = state.home
    // Branch order sets priority: signed-out beats offline, and offline beats loading. The spinner
    // shows only while there is no home yet, so a reload over existing data keeps the old list on
    // screen. The full-screen error is used only when there is no home. For example, loading =
    // true with home present and errorMessage "timeout" gives the list with an inline error row at
    // the top.
    when {
        state.signedOut -> RemoteMessageState("登录后使用参与功能", "请先登录账号，以查看调查、赏金和市场内容。")
        state.offline -> RemoteMessageState("当前处于离线状态", "连接网络后将自动恢复内容列表。")
        state.loading && home == null -> EngageLoadingContent()
        home != null -> EngageHomeContent(
            home.surveyItems, home.bountyItems, home.marketItems,
            state.errorMessage, onRetry, onSurveyClick, onSurveyMore,
            onBountyClick, onBountyMore, onMarketClick, onMarketMore
        )
        // Reached only when home is null and the state is not a first load, so the retry button is
        // the only way forward from here.
        state.errorMessage != null -> RemoteMessageState("参与内容加载失败", state.errorMessage, actionLabel = "重试", onAction = onRetry)
        else -> EngageEmptyContent()
    }
}

@Composable
private fun EngageHomeContent(
    surveyItems: List<MobileSurveyCard>,
    bountyItems: List<MobileBountyCard>,
    marketItems: List<MobileMarketCard>,
    errorMessage: String?,
    onRetry: () -> Unit,
    onSurveyClick: (String) -> Unit,
    onSurveyMore: () -> Unit,
    onBountyClick: (String) -> Unit,
    onBountyMore: () -> Unit,
    onMarketClick: (String) -> Unit,
    onMarketMore: () -> Unit
) {
    // Each section adds a header, then either its cards or one placeholder. The 24dp spacing
    // applies between every item, cards included, not only between sections.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // A blank but non-null message adds no row here. EngageScreen only tests for null, so such
        // a message never appears at all once home exists.
        if (!errorMessage.isNullOrBlank()) {
            item { EngageInlineError(errorMessage, onRetry) }
        }

        // 调查与测评
        item {
            EngageSectionHeader("调查与测评", onSurveyMore)
        }
        if (surveyItems.isEmpty()) {
            item { EngageSectionEmpty("暂无调查与测评") }
        } else {
            // Keys carry a section prefix, so the same id in two sections does not clash in the
            // LazyColumn. Within one section, ids must still be unique because lazy list keys may
            // not repeat.
            items(surveyItems, key = { "survey:${it.id}" }) { card ->
                SurveyEngageCard(card, onClick = { onSurveyClick(card.id) })
            }
        }
        // Dividers sit only between sections; none follows the market section.
        item { HorizontalDivider() }

        // 赏金任务
        item {
            EngageSectionHeader("赏金任务", onBountyMore)
        }
        if (bountyItems.isEmpty()) {
            item { EngageSectionEmpty("暂无赏金任务") }
        } else {
            items(bountyItems, key = { "bounty:${it.id}" }) { card ->
                BountyEngageCard(card, onClick = { onBountyClick(card.id) })
            }
        }
        item { HorizontalDivider() }

        // 精选单品
        item {
            EngageSectionHeader("精选单品", onMarketMore)
        }
        if (marketItems.isEmpty()) {
            item { EngageSectionEmpty("暂无精选单品") }
        } else {
            items(marketItems, key = { "market:${it.id}" }) { card ->
                MarketEngageCard(card, onClick = { onMarketClick(card.id) })
            }
        }
    }
}

@Composable
private fun EngageSectionHeader(title: String, onMore: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Only this label is clickable, not the whole header row.
        Text(
            "查看全部",
            modifier = Modifier.clickable(onClick = onMore),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
internal fun SurveyEngageCard(card: MobileSurveyCard, onClick: () -> Unit) {
    // clickable comes before padding, so the 6dp vertical padding falls inside the touch area and
    // the ripple.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            card.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        if (card.description.isNotBlank()) {
            Text(
                card.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only the exact value "report" shows 测评; any other value, including an empty one,
            // shows 调查.
            Text(
                if (card.responseKind == "report") "测评" else "调查",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
            // The count goes through toInt() before display, so it always shows as a whole number.
            Text(
                "${card.responses.toInt()} 次参与",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Composable
internal fun BountyEngageCard(card: MobileBountyCard, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            card.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        if (card.description.isNotBlank()) {
            Text(
                card.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The reward string is shown as given, with no formatting here, and it appears even
            // when blank. The deadline that follows is dropped when blank.
            Text(
                card.reward,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            if (card.deadlineLabel.isNotBlank()) {
                Text(
                    card.deadlineLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

@Composable
internal fun MarketEngageCard(card: MobileMarketCard, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            card.title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        if (card.subtitle.isNotBlank()) {
            Text(
                card.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Unlike the subtitle, price and kindLabel are always drawn, even when blank, which
            // leaves an empty slot in the row.
            Text(
                card.price,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )
            Text(
                card.kindLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

@Composable
private fun EngageLoadingContent() {
    // Fills the whole screen so the spinner sits in its centre. It is used only for a first load
    // with no data.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun EngageInlineError(message: String, onRetry: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the message all width left over after the retry label, so a long
        // message wraps or shrinks and never pushes 重试 off the row.
        Text(
            message,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
        // padding comes before clickable, so the 12dp gap lies outside the tap target and only the
        // label text itself responds.
        Text(
            "重试",
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable(onClick = onRetry),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
internal fun EngageSectionEmpty(text: String) {
    // Sized to its text, not to the screen, because it is one item inside the section list.
    Text(
        text,
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
private fun EngageEmptyContent() {
    // Shown when no other branch applies: signed in, online, not in a first load, no home and no
    // error message.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("暂无参与内容", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}
