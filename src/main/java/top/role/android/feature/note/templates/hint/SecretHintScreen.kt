/*
 * Builds a Compose form that collects the pieces of a SecretHintDraft. These are a category, two
 * texts, a source and replacement term, a 6- or 8-digit count with an ordering mode, an assembly
 * order of parts, and optional memo fields. Every field lives in local state, and a fresh draft is
 * built from that state on each recomposition, so the preview and the saved value always match the
 * screen. Saving runs the suspend onSave in the composition's coroutine scope and shows a spinner
 * while it runs. It navigates back only after onSave returns without throwing; a thrown exception
 * is shown as error text instead.
 */
package top.role.android.feature.note.templates.hint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns the digits 1..length in random order, joined into one string; for example, length 6 may
 * give "351624". Every digit appears exactly once, and since only 6 and 8 are passed, each digit
 * is a single character.
 */
private fun shuffledPattern(length: Int): String =
    (1..length).map(Int::toString).shuffled().joinToString("")

@Composable
fun SecretHintScreen(
    onBack: () -> Unit,
    onSave: suspend (SecretHintDraft) -> Unit,
) {
    // Field values use rememberSaveable so entries survive activity recreation; loading and error
    // below use plain remember and start fresh after it.
    var category by rememberSaveable { mutableStateOf(HintCategory.WEB_APP) }
    var text1 by rememberSaveable { mutableStateOf("") }
    var text2 by rememberSaveable { mutableStateOf("") }
    var text3 by rememberSaveable { mutableStateOf("") }
    var text4 by rememberSaveable { mutableStateOf("") }
    var digitCount by rememberSaveable { mutableStateOf(6) }
    var digitOrder by rememberSaveable { mutableStateOf(HintDigits.FORWARD) }
    // One shuffled pattern per digit count, so the chosen count keeps its own order.
    var randomSix by rememberSaveable { mutableStateOf("") }
    // Stays blank until RANDOM ordering is chosen while the count is 8; ensureRandom fills it
    // then.
    var randomEight by rememberSaveable { mutableStateOf("") }
    // Decoded into parts on every composition, and swapAdjacent writes it back in the same
    // comma-joined form, so every name in it must match a HintPart constant for valueOf to
    // succeed.
    var partOrder by rememberSaveable { mutableStateOf("INPUT1,DIGITS,INPUT2") } // comma-joined HintPart names
    var memo by rememberSaveable { mutableStateOf("") }
    var pointA by rememberSaveable { mutableStateOf("") }
    var pointB by rememberSaveable { mutableStateOf("") }
    var showMemoPoints by rememberSaveable { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Recomputed each composition from partOrder, so the title row, the swap buttons and the draft
    // all see the same order.
    val parts = partOrder.split(",").map(HintPart::valueOf)

    // Fills the pattern for the given count only while it is still blank, so switching 6 to 8 and
    // back to 6 keeps the earlier 6-digit order; only the reshuffle button replaces an existing
    // pattern.
    fun ensureRandom(count: Int) {
        if (count == 6 && randomSix.isBlank()) randomSix = shuffledPattern(6)
        if (count == 8 && randomEight.isBlank()) randomEight = shuffledPattern(8)
    }

    // Swaps the part at index with its right neighbour; for example, index 0 on
    // INPUT1,DIGITS,INPUT2 gives DIGITS,INPUT1,INPUT2. The only caller passes indices below
    // parts.lastIndex, so index + 1 is always in range.
    fun swapAdjacent(index: Int) {
        val list = parts.toMutableList()
        val tmp = list[index]; list[index] = list[index + 1]; list[index + 1] = tmp
        partOrder = list.joinToString(",") { it.name }
    }

    // randomPattern takes the stored pattern that matches digitCount, which is blank if RANDOM
    // ordering was never active for that count.
    val draft = SecretHintDraft(
        category = category,
        name = text1,
        token = text2,
        input1 = text3,
        input2 = text4,
        digitLength = digitCount,
        digits = digitOrder,
        randomPattern = if (digitCount == 6) randomSix else randomEight,
        order = parts,
        reminder = memo,
        cue6 = pointA,
        cue8 = pointB,
    )

    // The back icon calls onBack directly, leaving without calling onSave.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("小暗号") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { Text("分类", style = MaterialTheme.typography.titleSmall) }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per HintCategory constant; tapping a chip makes it the single
                    // selected category.
                    items(HintCategory.entries.toList()) {
                        FilterChip(selected = category == it, onClick = { category = it }, label = { Text(it.title) })
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = text1, onValueChange = { text1 = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("输入一") },
                    singleLine = true,
                )
            }
            item {
                OutlinedTextField(
                    value = text2, onValueChange = { text2 = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("输入二") },
                    singleLine = true,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Both fields take weight 1f, so they split the row width evenly after the
                    // 10dp gap.
                    OutlinedTextField(value = text3, onValueChange = { text3 = it }, modifier = Modifier.weight(1f), label = { Text("原词") }, singleLine = true)
                    OutlinedTextField(value = text4, onValueChange = { text4 = it }, modifier = Modifier.weight(1f), label = { Text("替换为") }, singleLine = true)
                }
            }
            // Digit count chips (6 or 8).
            item {
                Text("脑海数字", style = MaterialTheme.typography.titleSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Picking a count while RANDOM is active makes sure that count already has a
                    // pattern, so the draft does not carry a blank pattern in that mode.
                    listOf(6, 8).forEach { count ->
                        FilterChip(
                            selected = digitCount == count,
                            onClick = { digitCount = count; if (digitOrder == HintDigits.RANDOM) ensureRandom(count) },
                            label = { Text("$count 位") },
                        )
                    }
                }
            }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(HintDigits.entries.toList()) {
                        // Choosing RANDOM fills a pattern for the current count if none exists
                        // yet; other modes leave stored patterns untouched.
                        FilterChip(
                            selected = digitOrder == it, label = { Text(it.title) },
                            onClick = {
                                digitOrder = it
                                if (it == HintDigits.RANDOM) ensureRandom(digitCount)
                            },
                        )
                    }
                }
            }
            // The button reshuffles only the pattern for the current count; its label shows
            // draft.digitsExample() from the draft built in this composition.
            if (digitOrder == HintDigits.RANDOM) {
                item {
                    TextButton(onClick = {
                        if (digitCount == 6) randomSix = shuffledPattern(6) else randomEight = shuffledPattern(8)
                    }) { Text("随机排列：${draft.digitsExample()}   ·   换一个") }
                }
            }
            // Assembly order: part titles with a swap button between neighbours.
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each part title is followed by a swap button, except after the last part, so
                    // N parts give N titles and N-1 buttons. Each button swaps the part on its
                    // left with the part on its right.
                    parts.forEachIndexed { index, part ->
                        item {
                            Text(part.title, modifier = Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.labelMedium)
                        }
                        if (index < parts.lastIndex) {
                            item {
                                TextButton(
                                    onClick = { swapAdjacent(index) },
                                    contentPadding = PaddingValues(horizontal = 4.dp),
                                ) { Text("⇄") }
                            }
                        }
                    }
                }
            }
            item {
                // Single toggle: with it off, nothing memo-related shows; on, two single-line points.
                TextButton(
                    onClick = { showMemoPoints = !showMemoPoints },
                    modifier = Modifier.height(32.dp),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                ) { Text(if (showMemoPoints) "收起数字记忆点" else "给数字加记忆点（可选）") }
            }
            // Hiding the points does not clear pointA or pointB, so any values typed earlier are
            // still passed in the draft.
            if (showMemoPoints) {
                item { Text("记忆点", style = MaterialTheme.typography.labelMedium) }
                item {
                    OutlinedTextField(value = pointA, onValueChange = { pointA = it }, modifier = Modifier.fillMaxWidth(), label = { Text("记忆点 A") }, singleLine = true)
                }
                item {
                    OutlinedTextField(value = pointB, onValueChange = { pointB = it }, modifier = Modifier.fillMaxWidth(), label = { Text("记忆点 B") }, singleLine = true)
                }
            }
            item {
                // Single free-text hint field, up to three lines.
                OutlinedTextField(
                    value = memo, onValueChange = { memo = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("提示语") },
                    singleLine = false, maxLines = 3, minLines = 1,
                )
            }
            item { HorizontalDivider() }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("示意", style = MaterialTheme.typography.labelMedium)
                    // Rendered from the same draft that Save sends, so it reflects every current
                    // field.
                    Text(draft.preview(), style = MaterialTheme.typography.headlineSmall)
                    Text(
                        "123456 / 12345678 自动添加格式写入记录。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // error is set only by a failed save and is cleared when the next save starts.
            if (error != null) {
                item {
                    Text(
                        error.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            item {
                // Enabled only with a non-blank first text and no save in progress, which blocks a
                // second launch while one is still running.
                Button(
                    enabled = text1.isNotBlank() && !loading,
                    onClick = {
                        // On the main dispatcher, so onBack navigates on the main thread however the
                        // scope's dispatcher resumes after the Room write.
                        scope.launch(Dispatchers.Main.immediate) {
                            loading = true
                            error = null
                            try {
                                // onBack runs only when onSave returns normally; if onSave throws,
                                // the screen stays with its inputs and the message is shown.
                                onSave(draft)
                                onBack()
                            } catch (e: Exception) {
                                // Falls back to toString when the exception has no message, so the
                                // shown text is never empty.
                                error = e.message ?: e.toString()
                            } finally {
                                // Resetting loading in finally covers both outcomes, so the button
                                // is enabled again after a failure.
                                loading = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { if (loading) CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), strokeWidth = 2.dp); Text("追加到我的小暗号") }
            }
        }
    }
}
