/*
 * The question sheet of a slide deck. The audience picks the page a question is about from
 * pageRange and sends it; the presenter view lists the questions of the deck with actions to mark
 * one answered or hide it. The sheet loads the questions of its page when it opens and when that
 * page changes. Loading, submit and action errors are shown in place; dismissing is left to
 * onDismiss, which the caller may refuse while work runs.
 */
package top.role.android.feature.slide.qa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.slide.MobileSlideQuestionItem

/**
 * All state is hoisted to the caller except the draft text. The audience branch and the presenter
 * branch share the header, the question list and the refresh control.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SlideAskSheet(
    slideTitle: String,
    currentPage: Int,
    totalPages: Int,
    isPresenterView: Boolean,
    questions: List<MobileSlideQuestionItem>,
    questionsLoading: Boolean,
    questionsError: String?,
    submitting: Boolean,
    submitError: String?,
    actionQuestionId: String?,
    actionError: String?,
    pageRange: List<Int>,
    onTargetPageChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
    onSubmit: (String) -> Unit,
    onMarkAnswered: (String) -> Unit,
    onHide: (String) -> Unit,
) {
    // remember, not rememberSaveable, keeps the draft only while the sheet stays in composition.
    // Nothing here clears it after onSubmit, so the caller decides whether a sent question stays
    // in the field.
    var text by remember { mutableStateOf("") }
    // Keyed on currentPage, this runs onRefresh on first composition and again on each change. A
    // page chip only reports onTargetPageChange, so a reload happens only once the caller passes a
    // new currentPage back in.
    LaunchedEffect(currentPage) { onRefresh() }
    // Swiping the sheet away or tapping outside it calls onDismiss even while submitting. Only the
    // close buttons are disabled during work.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(slideTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // currentPage is zero-based: currentPage 0 with totalPages 12 reads as page 1 of 12.
            Text(
                text = "第 ${currentPage + 1} / $totalPages 页",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (!isPresenterView) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // pageRange values are zero-based and shown plus one. If pageRange does not
                    // contain currentPage, no chip is selected. The chips are disabled while a
                    // submit runs, so the page cannot change under it.
                    pageRange.forEach { page ->
                        FilterChip(
                            selected = page == currentPage,
                            onClick = { onTargetPageChange(page) },
                            enabled = !submitting,
                            label = { Text("${page + 1}") },
                        )
                    }
                }
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text("输入你想问的问题，主讲人可以根据当前演示页理解上下文。")
                    },
                    enabled = !submitting,
                    minLines = 3,
                )
                // submitError shows only in the audience view, under the field it belongs to.
                submitError?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                ) {
                    OutlinedButton(onClick = onDismiss, enabled = !submitting) {
                        Text("关闭")
                    }
                    // The text goes out as typed, untrimmed. A blank draft, such as only spaces,
                    // keeps the button disabled.
                    Button(onClick = { onSubmit(text) }, enabled = !submitting && text.isNotBlank()) {
                        Text("提问")
                    }
                }
            }
            HorizontalDivider()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = if (isPresenterView) "观众提问" else "我的提问",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                )
                // The same onRefresh the effect calls. It is disabled only while loading, not
                // while submitting or acting on a question.
                TextButton(onClick = onRefresh, enabled = !questionsLoading) { Text("刷新") }
            }
            // actionError shows above the list in both views, although only the presenter view has
            // actions.
            actionError?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
            when {
                // Order matters here. The spinner and the load error replace the list only when
                // there are no questions. With questions already present, a reload or a failed
                // load keeps showing the existing list.
                questionsLoading && questions.isEmpty() -> CircularProgressIndicator(Modifier.padding(8.dp))
                questionsError != null && questions.isEmpty() -> Text(
                    questionsError,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                questions.isEmpty() -> Text(
                    "暂无提问",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying by id keeps each row's identity across reloads. Ids must be unique in
                    // the list, because LazyColumn rejects duplicate keys.
                    items(questions, key = { it.id }) { question ->
                        SlideQuestionRow(
                            question = question,
                            isPresenterView = isPresenterView,
                            busy = actionQuestionId != null,
                            onMarkAnswered = { onMarkAnswered(question.id) },
                            onHide = { onHide(question.id) },
                        )
                    }
                }
            }
            // The presenter's close button is disabled while an action runs. The audience view has
            // its own close button beside submit.
            if (isPresenterView) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    OutlinedButton(onClick = onDismiss, enabled = actionQuestionId == null) {
                        Text("关闭")
                    }
                }
            }
        }
    }
}

/**
 * Draws one question with a line for its page and status. The presenter view adds the action
 * buttons, whose lambdas already carry the question id.
 */
@Composable
private fun SlideQuestionRow(
    question: MobileSlideQuestionItem,
    isPresenterView: Boolean,
    busy: Boolean,
    onMarkAnswered: () -> Unit,
    onHide: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(question.text, style = MaterialTheme.typography.bodyMedium)
        // cardIndex is zero-based and the page part is left out when it is null. A status is
        // answered only if it equals "answered" exactly; any other value reads as pending. For
        // example, cardIndex 2 with status "answered" gives page 3 · answered.
        Text(
            text = listOfNotNull(
                question.cardIndex?.let { "第 ${it.toInt() + 1} 页" },
                if (question.status == "answered") "已回答" else "待回答",
            ).joinToString(" · "),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (isPresenterView) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Marking as answered is offered only until the question is answered, while hiding
                // is always offered.
                if (question.status != "answered") {
                    TextButton(onClick = onMarkAnswered, enabled = !busy) {
                        Text("标记已回答")
                    }
                }
                TextButton(onClick = onHide, enabled = !busy) {
                    Text("隐藏")
                }
            }
        }
    }
}
