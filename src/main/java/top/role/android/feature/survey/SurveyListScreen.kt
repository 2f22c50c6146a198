/*
 * Renders a survey list screen with an auth gate, two mode tabs and a pull-to-refresh list that
 * handles loading, error, empty and loaded states plus a paging footer. SurveyListScreen collects
 * the view model's uiState and passes one SurveyListUiState snapshot down through
 * SurveyListContent to the tabs, cards and footer. No composable here changes that state: tab
 * switches, card taps, load-more and retries all leave through the callbacks. The flags loading,
 * loadingMore, errorMessage, isDone and continueCursor together decide which placeholder and which
 * footer appear.
 */
package top.role.android.feature.survey

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.role.android.core.auth.AuthState
import top.role.android.core.model.engage.MobileSurveyCard
import top.role.android.core.model.survey.MobileSurveyListMode
import top.role.android.ui.auth.AuthStatusContent

/**
 * The list order sets each tab's index: Featured is 0 and Latest is 1, and SurveyModeTabs turns
 * the current mode into the selected index with indexOf.
 */
private val surveyTabs = listOf(
  MobileSurveyListMode.Featured,
  MobileSurveyListMode.Latest,
)

@Composable
fun SurveyListScreen(
  viewModel: SurveyListViewModel,
  authState: AuthState,
  onLogin: () -> Unit,
  onRetryAuth: () -> Unit,
  onReSignIn: () -> Unit,
  onModeChange: (MobileSurveyListMode) -> Unit,
  onSurveyClick: (String) -> Unit,
  onLoadMore: () -> Unit,
  onRetry: () -> Unit,
) {
  // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so updates
  // are not gathered while the screen is in the background.
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  // The list is passed as AuthStatusContent's trailing content, and the three auth callbacks go
  // only to that wrapper.
  AuthStatusContent(
    authState = authState,
    onLogin = onLogin,
    onRetry = onRetryAuth,
    onReSignIn = onReSignIn,
  ) {
    SurveyListContent(
      state = uiState,
      onModeChange = onModeChange,
      onSurveyClick = onSurveyClick,
      onLoadMore = onLoadMore,
      onRetry = onRetry,
    )
  }
}

@Composable
private fun SurveyListContent(
  state: SurveyListUiState,
  onModeChange: (MobileSurveyListMode) -> Unit,
  onSurveyClick: (String) -> Unit,
  onLoadMore: () -> Unit,
  onRetry: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    SurveyModeTabs(state.mode, onModeChange)
    // The refresh indicator shows only when a reload runs over existing items; a first load with
    // no items shows the skeleton row instead. onRefresh ignores the gesture while any load or
    // load-more is running, so a pull cannot start a second request.
    PullToRefreshBox(
      isRefreshing = state.loading && state.items.isNotEmpty(),
      onRefresh = { if (!state.loading && !state.loadingMore) onRetry() },
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f),
    ) {
      // Keying on mode rebuilds the LazyColumn and its scroll state when the tab changes, so the
      // new mode's list starts at the top instead of the old scroll offset.
      key(state.mode) {
        LazyColumn(
          modifier = Modifier.fillMaxSize(),
          contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
          verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          // Branch order matters, because only an empty list gets a full-area placeholder. For
          // example, with loading=false, errorMessage set and 5 items, the cards still render and
          // the error moves to the footer.
          when {
            state.loading && state.items.isEmpty() -> item(key = "survey-loading", content = ComposableSingletonsSurveyListScreenKt.loadingItem)
            state.errorMessage != null && state.items.isEmpty() -> item(key = "survey-error") {
              // fillParentMaxHeight(0.6f) sizes the box to 60% of the list viewport, so with a
              // 1000px viewport the message is centred in a 600px area.
              Box(
                modifier = Modifier
                  .fillMaxWidth()
                  .fillParentMaxHeight(0.6f),
                contentAlignment = Alignment.Center,
              ) {
                SurveyErrorContent(state.errorMessage, onRetry)
              }
            }
            state.items.isEmpty() -> item(key = "survey-empty") {
              Box(
                modifier = Modifier
                  .fillMaxWidth()
                  .fillParentMaxHeight(0.6f),
                contentAlignment = Alignment.Center,
              ) {
                Text(
                  text = when (state.mode) {
                    MobileSurveyListMode.Featured -> "暂无推荐调查"
                    MobileSurveyListMode.Latest -> "暂无最新调查"
                  },
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                  style = MaterialTheme.typography.bodyMedium,
                )
              }
            }
            else -> items(
              items = state.items,
              key = { it.id },
            ) { card ->
              SurveyListCard(
                card = card,
                onClick = { onSurveyClick(card.id) },
              )
            }
          }
          // The footer appears whenever items exist. With an empty list it also appears if a
          // further page is reachable: for example, items empty, loading false, no error, isDone
          // false and cursor "abc" show the empty text plus a load-more button.
          if (state.items.isNotEmpty() || (!state.loading && state.errorMessage == null && !state.isDone && state.continueCursor.isNotBlank())) {
            item(key = "survey-footer") {
              SurveyListFooter(state = state, onLoadMore = onLoadMore, onRetry = onRetry)
            }
          }
        }
      }
    }
  }
}

@Composable
private fun SurveyModeTabs(
  mode: MobileSurveyListMode,
  onModeChange: (MobileSurveyListMode) -> Unit,
) {
  PrimaryTabRow(
    selectedTabIndex = surveyTabs.indexOf(mode),
    containerColor = MaterialTheme.colorScheme.surface,
  ) {
    surveyTabs.forEach { item ->
      Tab(
        selected = mode == item,
        onClick = { if (mode != item) onModeChange(item) },
        text = {
          Text(
            text = when (item) {
              MobileSurveyListMode.Featured -> "推荐"
              MobileSurveyListMode.Latest -> "最新"
            },
            style = MaterialTheme.typography.titleSmall,
          )
        },
      )
    }
  }
}

@Composable
private fun SurveyListFooter(state: SurveyListUiState, onLoadMore: () -> Unit, onRetry: () -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Branches are checked in priority order: spinner, then error, then load-more, then the end
    // marker. If isDone is true with an empty list, nothing is drawn at all.
    when {
      state.loading -> { /* 首屏加载中不显示 footer 内容 */ }
      state.loadingMore -> {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        Text("正在加载…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
      }
      // This branch is reached only when items are present, because the footer is not added for an
      // empty list that has an error. A failed page load therefore shows its message here, and
      // onRetry handles the retry.
      state.errorMessage != null -> {
        Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onRetry) { Text("重试") }
      }
      // A blank cursor hides the button even when isDone is false, since there would be nothing to
      // pass for the next page.
      !state.isDone && state.continueCursor.isNotBlank() -> TextButton(onClick = onLoadMore) { Text("加载更多") }
      state.isDone && state.items.isNotEmpty() -> Text(
        text = "没有更多了",
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
internal fun SurveyListCard(card: MobileSurveyCard, onClick: () -> Unit) {
  // clickable comes before padding, so the ripple and touch target include the 8dp vertical
  // padding.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top,
    ) {
      // weight(1f) gives the title all the width the star does not use, so the star stays at the
      // right edge and long titles wrap to at most two lines.
      Text(
        text = card.title,
        fontWeight = FontWeight.Medium,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.titleMedium,
      )
      // The star is shown only for featured cards, in either tab.
      if (card.featured) {
        Icon(
          imageVector = Icons.Filled.Star,
          contentDescription = "平台推荐",
          modifier = Modifier
            .padding(start = 12.dp)
            .size(18.dp),
          tint = MaterialTheme.colorScheme.primary,
        )
      }
    }
    // A blank description is skipped entirely rather than leaving an empty gap in the spacedBy
    // column.
    if (card.description.isNotBlank()) {
      Text(
        text = card.description,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
    Row(
      horizontalArrangement = Arrangement.spacedBy(16.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // Only a responseKind exactly equal to "report" gets the first label; any other value,
      // including unknown or empty kinds, falls through to the second.
      Text(
        text = if (card.responseKind == "report") "测评" else "调查",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium,
      )
      // The response count is always shown, even at zero, while views appear only when positive.
      // For example, responses 0 and views 0 show just "0 次参与".
      Text(
        text = "${card.responses.toInt()} 次参与",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
      )
      if (card.views > 0) {
        Text(
          text = "${card.views.toInt()} 次浏览",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.labelMedium,
        )
      }
    }
  }
}

/**
 * This is the full-area error shown when the list has no items. Its button calls the same onRetry
 * as pull-to-refresh and the footer's retry.
 */
@Composable
private fun SurveyErrorContent(message: String, onRetry: () -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Text(
      text = message,
      color = MaterialTheme.colorScheme.error,
      style = MaterialTheme.typography.bodyMedium,
    )
    TextButton(onClick = onRetry) { Text("重新加载") }
  }
}
