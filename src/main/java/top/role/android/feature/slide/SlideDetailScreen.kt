/*
 * Draws a slide detail screen from a state passed in, picking a loading, unavailable, error or
 * reading view, with a question sheet that can lie on top. Opening questions takes two steps: the
 * reader's callback stores a pending page and asks the caller to select it, and the effect below
 * opens the sheet only once state.currentPageIndex reports that page. The reader keeps its own
 * scroll state and reads the visible page from it. While a question is submitted or acted on,
 * opening and closing the sheet are both blocked.
 */
package top.role.android.feature.slide

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.QuestionAnswer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.role.android.feature.slide.components.SlideContinuousReader
import top.role.android.feature.slide.components.SlideLandscapeReader
import top.role.android.feature.slide.components.estimateSlidePageIndex
import top.role.android.feature.slide.components.resolveSlideQuestionPages
import top.role.android.feature.slide.qa.SlideAskSheet

/**
 * Holds no screen data itself: every change leaves through a callback and comes back as a new
 * state, and only the three remembered values below are local.
 */
@Composable
fun SlideDetailScreen(
    state: SlideDetailUiState,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    onSelectPage: (Int) -> Unit,
    onLoadQuestions: () -> Unit,
    onSubmitQuestion: (String, () -> Unit) -> Unit,
    onMarkQuestionAnswered: (String) -> Unit,
    onHideQuestion: (String) -> Unit,
    onClearQuestionSubmitError: () -> Unit,
    onClearQuestionActionError: () -> Unit,
    onRetry: () -> Unit,
) {
    // Set to true only by the effect; set to false by the sheet's dismiss or by the submit
    // completion callback.
    var showAskSheet by remember { mutableStateOf(false) }
    // Worked out once, when questions are opened, and passed to the sheet as is; changing the
    // target page inside the sheet does not recompute it.
    var pageRange by remember { mutableStateOf(emptyList<Int>()) }
    // A non-null value is a request waiting for the caller to make that page current.
    var pendingQuestionPage by remember { mutableStateOf<Int?>(null) }

    // Opens the ask sheet once the requested page has become the current page.
    LaunchedEffect(pendingQuestionPage, state.currentPageIndex, state.pageCount) {
        val targetPage = pendingQuestionPage ?: return@LaunchedEffect
        // Drops a request that no longer fits, so it can't open the sheet later; e.g. pending 5
        // after pageCount drops to 3 gives 5 !in 0..2, so it is cleared.
        if (targetPage !in 0 until state.pageCount) {
            pendingQuestionPage = null
            return@LaunchedEffect
        }
        // Until the pages match, the request stays pending, and the effect runs again when
        // currentPageIndex changes because it is a key. Clearing the request first keeps the sheet
        // from reopening after a dismiss.
        if (state.currentPageIndex == targetPage) {
            pendingQuestionPage = null
            showAskSheet = true
        }
    }

    when {
        // Branch order sets priority: loading beats unavailable, which beats error, which beats
        // content. With none of them true and no detail, nothing is drawn.
        state.isLoading -> SlideDetailLoading()
        state.isUnavailable -> SlideDetailUnavailable()
        state.errorMessage != null -> SlideDetailError(
            message = state.errorMessage,
            onRetry = onRetry,
        )
        state.detail != null -> {
            // The callback ignores requests when there are no pages or work is busy, and clamps
            // the page, e.g. 12 with pageCount 10 gives 9 and -1 gives 0. Old submit and action
            // errors are cleared before the page is selected.
            SlideDetailContent(
                state = state,
                onOpenQuestions = { pageIndex ->
                    if (state.pageCount <= 0 || state.submittingQuestion || state.questionActionId != null) return@SlideDetailContent
                    val safePage = pageIndex.coerceIn(0, state.pageCount - 1)
                    pageRange = resolveSlideQuestionPages(safePage, state.pageCount)
                    onClearQuestionSubmitError()
                    onClearQuestionActionError()
                    pendingQuestionPage = safePage
                    onSelectPage(safePage)
                },
            )
        }
    }

    // The sheet also needs a detail and pages. If the detail goes away, the sheet hides but
    // showAskSheet stays true, so it comes back when the detail returns.
    if (showAskSheet && state.detail != null && state.pageCount > 0) {
        // Owners get presenterQuestions and everyone else gets questions. Dismiss does nothing
        // while a submit or question action is running.
        SlideAskSheet(
            slideTitle = state.detail.slide.title,
            currentPage = state.currentPageIndex,
            totalPages = state.pageCount,
            isPresenterView = state.isOwner,
            questions = if (state.isOwner) state.presenterQuestions else state.questions,
            questionsLoading = state.questionsLoading,
            questionsError = state.questionsError,
            submitting = state.submittingQuestion,
            submitError = state.questionSubmitError,
            actionQuestionId = state.questionActionId,
            actionError = state.questionActionError,
            pageRange = pageRange,
            onTargetPageChange = { selected ->
                onSelectPage(selected)
            },
            onDismiss = {
                if (state.submittingQuestion || state.questionActionId != null) return@SlideAskSheet
                showAskSheet = false
            },
            onRefresh = onLoadQuestions,
            onSubmit = { content ->
                onSubmitQuestion(content) {
                    // The sheet closes only when the caller runs this completion callback. If it
                    // is never run, the sheet stays open and shows submitError.
                    showAskSheet = false
                }
            },
            onMarkAnswered = onMarkQuestionAnswered,
            onHide = onHideQuestion,
        )
    }
}

/**
 * Returns early with no detail. While landscape mode is open it replaces the whole column, but the
 * list state remembered here lives on, so the scroll position is kept on return.
 */
@Composable
private fun SlideDetailContent(
    state: SlideDetailUiState,
    onOpenQuestions: (Int) -> Unit,
) {
    val detail = state.detail ?: return
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    var landscapeOpen by remember { mutableStateOf(false) }
    var landscapeStartPage by remember { mutableStateOf(0) }
    // derivedStateOf recomputes when the list state it reads changes. Keying remember on pageCount
    // rebuilds it when the page count changes.
    val currentPageIndex by remember(listState, state.pageCount) {
        derivedStateOf { listState.estimateSlidePageIndex(state.pageCount) }
    }

    // landscapeStartPage is captured when the reader opens, so later scrolling can't change where
    // it starts.
    if (landscapeOpen) {
        SlideLandscapeReader(
            slide = detail.slide,
            pages = state.pages,
            initialPageIndex = landscapeStartPage,
            onExit = { landscapeOpen = false },
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The label follows the estimate from list scrolling, not state.currentPageIndex. The ask
        // button is disabled while a submit or action runs.
        SlideReadingToolbar(
            pageIndex = currentPageIndex,
            pageCount = state.pageCount,
            canAsk = state.canAsk,
            isOwner = state.isOwner,
            interactionEnabled = !state.submittingQuestion && state.questionActionId == null,
            onSelectPage = { selected ->
                if (selected in state.pages.indices) {
                    // The index check uses state.pages.indices, which guards against pageCount and
                    // pages sizes that differ. Scrolling suspends, so it runs in the remembered
                    // scope.
                    coroutineScope.launch { listState.scrollToNextItem(selected) }
                }
            },
            onOpenQuestions = {
                onOpenQuestions(listState.estimateSlidePageIndex(state.pageCount))
            },
            onOpenLandscape = {
                landscapeStartPage = listState.estimateSlidePageIndex(state.pageCount)
                landscapeOpen = true
            },
        )
        HorizontalDivider()
        SlideContinuousReader(
            slide = detail.slide,
            pages = state.pages,
            modifier = Modifier.weight(1f),
            listState = listState,
        ) {
            // The header goes in as the reader's first list item, under a fixed key so its place
            // stays stable.
            item(key = "slide-header") {
                SlideReadingHeader(
                    title = detail.slide.title,
                    description = detail.slide.description,
                )
            }
        }
    }
}

/**
 * The description line is shown only when it is non-null and not blank.
 */
@Composable
private fun SlideReadingHeader(
    title: String,
    description: String?,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
        )
        description?.takeIf { it.isNotBlank() }?.let { content ->
            Text(
                text = content,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun SlideReadingToolbar(
    pageIndex: Int,
    pageCount: Int,
    canAsk: Boolean,
    isOwner: Boolean,
    interactionEnabled: Boolean,
    onSelectPage: (Int) -> Unit,
    onOpenQuestions: () -> Unit,
    onOpenLandscape: () -> Unit,
) {
    // Open state of the page menu, local to the toolbar; choosing an item closes it before the
    // selection is passed on.
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            TextButton(
                onClick = { expanded = true },
                enabled = pageCount > 0,
            ) {
                // The label counts from one, e.g. pageIndex 0 of 12 shows "1 / 12". With no pages
                // it shows "0 / 0" and the button is disabled.
                Text(if (pageCount > 0) "${pageIndex + 1} / $pageCount" else "0 / 0")
                Icon(
                    imageVector = Icons.Outlined.ArrowDropDown,
                    contentDescription = "选择页面",
                )
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                // Gives one item per page in order. Only the item equal to pageIndex takes the
                // primary color.
                repeat(pageCount) { index ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = "第 ${index + 1} 页",
                                color = if (index == pageIndex) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                            )
                        },
                        onClick = {
                            expanded = false
                            onSelectPage(index)
                        },
                    )
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // Shown to users who may ask and to owners, with icon and label chosen by isOwner. It
        // needs pages and no running interaction.
        if (canAsk || isOwner) {
            IconButton(
                onClick = onOpenQuestions,
                enabled = pageCount > 0 && interactionEnabled,
            ) {
                Icon(
                    imageVector = if (isOwner) Icons.Outlined.QuestionAnswer else Icons.Outlined.ChatBubbleOutline,
                    contentDescription = if (isOwner) "现场提问" else "在线提问",
                )
            }
        }
        // Landscape needs at least one page, since it opens at an estimated page index.
        IconButton(
            onClick = onOpenLandscape,
            enabled = pageCount > 0,
            content = { Text("横屏") },
        )
    }
}

@Composable
private fun SlideDetailLoading() {
    // Full-screen centred spinner, shown while state.isLoading is true.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun SlideDetailUnavailable() {
    // A fixed message only; this view has no action to leave it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "演示暂不可查看",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun SlideDetailError(
    message: String,
    onRetry: () -> Unit,
) {
    // Shows the caller's message under a fixed title, centred in a column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "演示加载失败",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = message,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Tapping the text calls onRetry; whether the screen goes back to loading depends on the
        // state the caller then sends.
        Text(
            text = "点击重试",
            modifier = Modifier
                .padding(top = 16.dp)
                .clickable(onClick = onRetry),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
