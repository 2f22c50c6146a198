/*
 * Renders a survey form from a SurveyDetailUiState and picks one full-screen view: signed-out,
 * loading, submitted, the form itself, or an error. The form shows the survey header and only the
 * group at currentGroupIndex. Each item is routed first by kind and then by question type to its
 * own widget. Widgets read their answer from state.answers and report edits through
 * onAnswerChange(fieldId, value), so the caller must write the value back into state before the UI
 * shows it. Paging and submission are only requested through onPrevious, onNext and onSubmit;
 * nothing here changes state itself.
 */
package top.role.android.feature.survey.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.survey.MobileSurveyItem
import top.role.android.core.model.survey.MobileSurveyOption

/**
 * Entry point: a pure function of state plus callbacks, holding no answers of its own.
 */
@Composable
fun SurveyDetailScreen(
    state: SurveyDetailUiState,
    onAnswerChange: (fieldId: String, value: Any?) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSubmit: () -> Unit,
) {
    // Branch order is the rule here: signedOut wins over everything and submitted wins over a
    // loaded form. The spinner appears only while nothing has been loaded, so a reload that
    // already has a detail keeps the form on screen.
    when {
        state.signedOut -> SurveyDetailSignedOutContent()
        state.loading && state.detail == null -> SurveyDetailLoadingContent()
        // A null submitMessage falls back to the default success text.
        state.submitted -> SurveySubmittedContent(message = state.submitMessage ?: "提交成功")
        state.detail != null -> SurveyDetailContent(
            state = state,
            onAnswerChange = onAnswerChange,
            onPrevious = onPrevious,
            onNext = onNext,
            onSubmit = onSubmit,
        )
        // Reached only when there is no detail; with a detail present, errorMessage is shown
        // inline under the questions instead.
        state.errorMessage != null -> SurveyDetailErrorContent(state.errorMessage)
        else -> SurveyDetailErrorContent("调查不可用")
    }
}

@Composable
private fun SurveyDetailContent(
    state: SurveyDetailUiState,
    onAnswerChange: (String, Any?) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSubmit: () -> Unit,
) {
    // The caller already checked detail, but the early return gives a non-null local and keeps
    // this composable safe to call alone.
    val detail = state.detail ?: return
    val groups = state.groups
    // Clamps the index into the group range, e.g. with 3 groups an index of 5 becomes 2 and -1
    // becomes 0. With no groups the range is 0..0, so index 0 gives a null group and an empty item
    // list.
    val currentIndex = state.currentGroupIndex.coerceIn(0, (groups.lastIndex).coerceAtLeast(0))
    val group = groups.getOrNull(currentIndex)
    // Decides between Next and Submit: with 3 groups, index 2 equals lastIndex, so Submit shows.
    // An empty group list also counts as last, so a survey with no groups can still be submitted.
    val isLast = groups.isEmpty() || currentIndex >= groups.lastIndex

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(detail.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        if (detail.description.isNotBlank()) {
            Text(detail.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        // The 1-based "n / total" indicator and group title appear only when there is more than
        // one group.
        if (groups.size > 1 && group != null) {
            Text("第 ${currentIndex + 1} / ${groups.size} 组", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            if (group.title.isNotBlank()) {
                Text(group.title, style = MaterialTheme.typography.titleSmall)
            }
        }

        HorizontalDivider()

        // Answers are looked up by fieldId; items without one, such as content blocks, get a null
        // answer.
        group?.items.orEmpty().forEach { item ->
            SurveyItemContent(
                item = item,
                answer = item.fieldId?.let { state.answers[it] },
                onAnswerChange = onAnswerChange,
            )
        }

        if (!state.errorMessage.isNullOrBlank()) {
            Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (currentIndex > 0) {
                TextButton(onClick = onPrevious) { Text("上一步") }
            } else {
                // An empty Text keeps a left-hand child in the SpaceBetween row, so the
                // Next/Submit button stays right-aligned on the first group.
                Text("")
            }
            if (!isLast) {
                Button(onClick = onNext) { Text("下一步") }
            } else {
                // Disabled while a submit is in flight, so repeated taps cannot fire onSubmit
                // again until state.submitting clears.
                Button(onClick = onSubmit, enabled = !state.submitting) {
                    Text(if (state.submitting) "提交中..." else "提交")
                }
            }
        }
    }
}

@Composable
private fun SurveyItemContent(
    item: MobileSurveyItem,
    answer: Any?,
    onAnswerChange: (String, Any?) -> Unit,
) {
    // Only "content" and "question" kinds render normally; any other kind shows the item's reason
    // text in error colour.
    when (item.kind) {
        "content" -> SurveyContentItem(item = item)
        "question" -> SurveyQuestionItem(item = item, answer = answer, onAnswerChange = onAnswerChange)
        else -> SurveyUnsupportedItem(item = item)
    }
}

@Composable
private fun SurveyContentItem(item: MobileSurveyItem) {
    // Heading prefers title and falls back to content; paragraph prefers content and falls back to
    // title. Either one is empty text when both are null.
    when (item.type) {
        "heading" -> Text(
            text = item.title ?: item.content ?: "",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(top = 8.dp),
        )
        "paragraph" -> Text(
            text = item.content ?: item.title ?: "",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        "divider" -> HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        else -> {
            // Unknown content types show their content only when it is non-blank, and otherwise
            // render nothing.
            if (!item.content.isNullOrBlank()) {
                Text(item.content, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
private fun SurveyQuestionItem(
    item: MobileSurveyItem,
    answer: Any?,
    onAnswerChange: (String, Any?) -> Unit,
) {
    // Without a fieldId there is no key to store an answer under, so the question is not rendered
    // at all.
    val fieldId = item.fieldId ?: return
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                item.title ?: "未命名题目",
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            if (item.required) {
                Text("*", color = MaterialTheme.colorScheme.error)
            }
        }
        if (!item.description.isNullOrBlank()) {
            Text(item.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The stored answer is cast to what each widget expects, and a value of the wrong type
        // reads as unanswered (null or empty text). Multiple choice, rating and number take the
        // raw value and interpret it themselves.
        when (item.type) {
            "singleChoice" -> SurveySingleChoiceQuestion(
                options = item.options,
                answer = answer as? String,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "multipleChoice" -> SurveyMultipleChoiceQuestion(
                options = item.options,
                answer = answer,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "shortText" -> SurveyTextQuestion(
                value = answer as? String ?: "",
                placeholder = item.placeholder.orEmpty(),
                singleLine = true,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "longText" -> SurveyTextQuestion(
                value = answer as? String ?: "",
                placeholder = item.placeholder.orEmpty(),
                singleLine = false,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "rating" -> SurveyRatingQuestion(
                item = item,
                answer = answer,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "boolean" -> SurveyBooleanQuestion(
                item = item,
                answer = answer as? Boolean,
                onChange = { onAnswerChange(fieldId, it) },
            )
            "number" -> SurveyNumberQuestion(
                item = item,
                answer = answer,
                onChange = { onAnswerChange(fieldId, it) },
            )
            else -> Text("暂不支持此题型：${item.type}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun SurveySingleChoiceQuestion(
    options: List<MobileSurveyOption>,
    answer: String?,
    onChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onChange(option.value) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection is a string match on option.value. Tapping the chosen option sends the
                // same value again, so a single choice cannot be cleared from here.
                RadioButton(selected = answer == option.value, onClick = { onChange(option.value) })
                Text(option.label, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}

@Composable
private fun SurveyMultipleChoiceQuestion(
    options: List<MobileSurveyOption>,
    answer: Any?,
    onChange: (List<String>) -> Unit,
) {
    // A non-list answer gives an empty set, and non-String entries are dropped, e.g. ["a", 2, "b"]
    // becomes {"a", "b"}.
    val selected = (answer as? List<*>)?.filterIsInstance<String>()?.toSet().orEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            val isSelected = selected.contains(option.value)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // A row tap toggles against the set captured at composition and sends the
                        // whole new selection as a list, not a delta.
                        val newSet = selected.toMutableSet()
                        if (isSelected) newSet.remove(option.value) else newSet.add(option.value)
                        onChange(newSet.toList())
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox path uses the new checked flag rather than isSelected, but for a
                // single tap it yields the same list as the row click.
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = {
                        val newSet = selected.toMutableSet()
                        if (it) newSet.add(option.value) else newSet.remove(option.value)
                        onChange(newSet.toList())
                    },
                )
                Text(option.label, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
}

@Composable
private fun SurveyTextQuestion(
    value: String,
    placeholder: String,
    singleLine: Boolean,
    onChange: (String) -> Unit,
) {
    // Multi-line fields start four lines tall; the placeholder is shown only when it is non-blank.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 4,
        placeholder = { if (placeholder.isNotBlank()) Text(placeholder) },
    )
}

@Composable
private fun SurveyRatingQuestion(
    item: MobileSurveyItem,
    answer: Any?,
    onChange: (Double) -> Unit,
) {
    // Bounds default to 1 and 5. Max is taken from rating.max first, then ratingScale.
    val min = item.rating?.min ?: 1.0
    val max = item.rating?.max ?: item.ratingScale ?: 5.0
    // Only Double or Int answers count as a selection; anything else leaves every number
    // unhighlighted.
    val selected = when (answer) {
        is Double -> answer
        is Int -> answer.toDouble()
        else -> null
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Bounds are truncated to Int, e.g. min 0.5 and max 4.9 give the buttons 0..4. If min
            // exceeds max the range is empty and no buttons appear.
            for (i in min.toInt()..max.toInt()) {
                // Exact Double equality: a stored 3.5 matches no button, so nothing is
                // highlighted.
                val isSelected = selected == i.toDouble()
                Text(
                    text = "$i",
                    modifier = Modifier
                        .clickable { onChange(i.toDouble()) }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
        val minLabel = item.rating?.minLabel
        val maxLabel = item.rating?.maxLabel
        // The label row appears if either label is set; orEmpty keeps a blank Text on the missing
        // side, so the other label stays at its end.
        if (!minLabel.isNullOrBlank() || !maxLabel.isNullOrBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(minLabel.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                Text(maxLabel.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun SurveyNumberQuestion(
    item: MobileSurveyItem,
    answer: Any?,
    onChange: (Double?) -> Unit,
) {
    // Seeds the field from an existing Double or Int answer, e.g. 3 becomes "3" and 2.5 becomes
    // "2.5".
    val text = when (answer) {
        is Double -> answer.toString()
        is Int -> answer.toString()
        else -> ""
    }
    // Keyed by fieldId, the typed text survives recompositions even while the stored answer is
    // null for invalid input. Only a different fieldId re-seeds it from answer.
    var input by remember(item.fieldId) { mutableStateOf(text) }
    // The field keeps the typed text. Input that is not blank and does not parse as a Double, or
    // lies outside the allowed range, stores null until it becomes a valid value.
    OutlinedTextField(
        value = input,
        onValueChange = { raw ->
            input = raw
            if (raw.isBlank()) {
                // Clearing the field clears the stored answer.
                onChange(null)
            } else {
                // Parsing follows Kotlin's Double rules, e.g. "1e3" gives 1000.0 and "12abc" gives
                // null.
                val d = raw.toDoubleOrNull()
                if (d != null) {
                    val min = item.min
                    val max = item.max
                    // Values outside the allowed range are not stored
                    if ((min == null || !(d < min)) && (max == null || !(d > max))) {
                        onChange(d)
                    } else {
                        onChange(null)
                    }
                } else {
                    // Text that does not parse also stores null, so the form sees no answer until
                    // the text is a valid number.
                    onChange(null)
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        supportingText = {
            val parts = buildList {
                // Hints list whichever bounds exist, joined with a middle dot. With neither bound
                // set, no supporting text is shown.
                item.min?.let { add("最小 $it") }
                item.max?.let { add("最大 $it") }
            }
            if (parts.isNotEmpty()) {
                Text(parts.joinToString(" · "))
            }
        },
    )
}

@Composable
private fun SurveyBooleanQuestion(
    item: MobileSurveyItem,
    answer: Boolean?,
    onChange: (Boolean) -> Unit,
) {
    // Missing or blank labels fall back to the built-in yes/no texts.
    val trueLabel = item.booleanLabels?.trueLabel?.takeIf { it.isNotBlank() } ?: "是"
    val falseLabel = item.booleanLabels?.falseLabel?.takeIf { it.isNotBlank() } ?: "否"
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onChange(true) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null answer leaves both options unselected; once chosen, the answer can switch but
            // not return to null from here.
            RadioButton(selected = answer == true, onClick = { onChange(true) })
            Text(trueLabel)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onChange(false) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = answer == false, onClick = { onChange(false) })
            Text(falseLabel)
        }
    }
}

@Composable
private fun SurveyUnsupportedItem(item: MobileSurveyItem) {
    // Uses the server-given reason when present, otherwise a generic unsupported message.
    val reason = item.reason ?: "暂不支持此内容"
    Text(reason, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun SurveyDetailLoadingContent() {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Centered spinner, shown only while no detail has loaded yet.
        CircularProgressIndicator()
    }
}

@Composable
private fun SurveyDetailSignedOutContent() {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // No retry or sign-in action here; the message is display-only.
        Text("登录后参与调查")
    }
}

@Composable
private fun SurveyDetailErrorContent(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Shared by the explicit error message and the generic unavailable fallback.
        Text(message, color = MaterialTheme.colorScheme.error)
    }
}

@Composable
private fun SurveySubmittedContent(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The fixed heading is shown above the submit message, which already defaults upstream
        // when it is null.
        Text("提交完成", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
        Text(message, modifier = Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
