/*
 * Lets the user pick content of one type at a time (notes, docs, slides or uploaded files) from
 * ContentPickerRepository, with a search field, paging through loadMoreContentPage and, on the
 * file tab, a PDF upload through ContentPickerUploadSection. The selection is hoisted: the caller
 * holds it and receives every change. A plain Column is used rather than a lazy list, because the
 * dialog places the panel inside its own vertical scroll.
 */
package top.role.android.feature.content.picker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import top.role.android.core.asset.AssetUploadService

/**
 * The picker tabs in order, each a content type the picker query accepts and its label.
 */
private val pickerTypes = listOf(
    "note" to "笔记",
    "doc" to "文档",
    "slide" to "幻灯片",
    "fileAsset" to "文件",
)

/**
 * Holds only the browsing state: tab, search text, loaded rows, paging and error flags. The
 * selection stays with the caller, so every change builds a new list and sends it to
 * onSelectedChange.
 */
@Composable
fun ContentPickerPanel(
    repository: ContentPickerRepository,
    assetUploadService: AssetUploadService,
    multiSelect: Boolean,
    selected: List<ContentSelection>,
    onSelectedChange: (List<ContentSelection>) -> Unit,
    enabled: Boolean = true,
    onUploadBusyChange: (Boolean) -> Unit = {},
) {
    // The panel opens on the first tab, "note".
    val typeState = remember { mutableStateOf(pickerTypes.first().first) }
    val searchState = remember { mutableStateOf("") }
    // Identifies the newest first-page request; results of older requests are dropped.
    val activeKeyState = remember { mutableStateOf("") }
    // The rows of the current first-page request plus any pages added after it; they are emptied
    // whenever a new first page starts.
    val rowsState = remember { mutableStateOf<List<ContentPickerItem>>(emptyList()) }
    val cursorState = remember { mutableStateOf<String?>(null) }
    // Starts true with a null cursor, so no load-more button shows before the first page has
    // answered.
    val isDoneState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val loadingState = remember { mutableStateOf(false) }
    // Set while a next-page load runs, so the footer shows a small spinner instead of the
    // load-more button.
    val moreLoadingState = remember { mutableStateOf(false) }
    // A counter bumped by retry and by a finished upload. Each increment restarts the first-page
    // effect even when the type and search text have not changed.
    val reloadState = remember { mutableStateOf(0) }
    // This scope is cancelled when the panel leaves composition, which ends any next-page load
    // started from the load-more button.
    val scope = rememberCoroutineScope()

    // When the panel leaves composition in the middle of an upload, the caller is told that
    // nothing is uploading any more.
    val currentOnUploadBusyChange = rememberUpdatedState(onUploadBusyChange)
    DisposableEffect(Unit) {
        UploadBusyChangeDisposable(currentOnUploadBusyChange)
    }

    // A new type, search text or retry loads the first page again.
    LaunchedEffect(typeState.value, searchState.value, reloadState.value) {
        val type = typeState.value
        val search = searchState.value.trim()
        // Example: type "doc", search " plan " and two earlier increments give "doc:plan:2". The
        // counter makes a retry's key differ from the last one even though the type and text are
        // the same.
        val key = "$type:$search:${reloadState.value}"
        activeKeyState.value = key
        // State is reset before the request, so rows of the previous type or search never show
        // while the new page loads. The load-more footer stays hidden until the new cursor
        // arrives.
        loadingState.value = true
        moreLoadingState.value = false
        errorState.value = null
        rowsState.value = emptyList()
        cursorState.value = null
        isDoneState.value = true
        try {
            val page = repository.loadPage(type = type, query = search)
            // A newer request may have replaced the key while this one was suspended; in that case
            // its result is discarded.
            if (activeKeyState.value != key) return@LaunchedEffect
            if (page.ok) {
                // Rows are de-duplicated on type plus id, keeping the first occurrence.
                rowsState.value = page.page.distinctBy { "${it.type}:${it.id}" }
                cursorState.value = page.continueCursor
                isDoneState.value = page.isDone
            } else {
                // A failed page shows its code, or a generic message when the code is null.
                errorState.value = page.code ?: "加载失败"
            }
        } catch (error: CancellationException) {
            // Cancellation happens, for example, when the type or search changes and the effect
            // restarts. It is rethrown so it ends the coroutine instead of being shown as a load
            // error.
            throw error
        } catch (error: Exception) {
            if (activeKeyState.value == key) {
                errorState.value = error.message ?: "加载失败"
            }
        } finally {
            // Only the current request clears the spinner; a stale one leaves that to the request
            // that replaced it.
            if (activeKeyState.value == key) {
                loadingState.value = false
            }
        }
    }

    // Removes an item already selected, matched on type and id. Otherwise it appends the item in
    // multi-select or replaces the whole selection in single-select. Example in single-select with
    // A selected: tapping B sends [B], and tapping A sends [].
    val toggle: (ContentSelection) -> Unit = { item ->
        val isSelected = selected.any { it.type == item.type && it.id == item.id }
        onSelectedChange(
            when {
                isSelected -> selected.filterNot { it.type == item.type && it.id == item.id }
                multiSelect -> selected + item
                else -> listOf(item)
            },
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The current selection, each with a remove button.
        selected.forEach { item ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A blank title falls back to a placeholder label, here and in the result rows.
                Text(
                    text = item.title.ifBlank { "无标题" },
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Sends the selection minus every entry with the same type and id. It is disabled
                // along with the rest of the panel.
                TextButton(
                    onClick = { onSelectedChange(selected.filterNot { it.type == item.type && it.id == item.id }) },
                    enabled = enabled,
                ) { Text(text = "移除") }
            }
        }

        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip sets typeState, which restarts the first-page effect. Tapping the chip
            // already active writes the same value and starts no load.
            pickerTypes.forEach { (type, label) ->
                FilterChip(
                    selected = typeState.value == type,
                    onClick = { typeState.value = type },
                    label = { Text(label) },
                    enabled = enabled,
                )
            }
        }

        // Each edit changes searchState and restarts the effect, which cancels the load in flight.
        // The text is trimmed only when the query and key are built.
        OutlinedTextField(
            value = searchState.value,
            onValueChange = { searchState.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            singleLine = true,
            placeholder = { Text("搜索标题") },
        )

        // The upload section appears only on the "fileAsset" tab, the type an upload's selection
        // is given.
        if (typeState.value == "fileAsset") {
            ContentPickerUploadSection(
                assetUploadService = assetUploadService,
                enabled = enabled,
                onBusyChange = { currentOnUploadBusyChange.value(it) },
                onUploaded = { result ->
                    val uploaded = ContentSelection(type = "fileAsset", id = result.assetId, title = result.fileName)
                    onSelectedChange(if (multiSelect) selected + uploaded else listOf(uploaded))
                    reloadState.value += 1
                },
            )
        }

        val error = errorState.value
        when {
            // Loading takes precedence over every other state. Because the effect empties the rows
            // when it starts, a first-page load shows only this spinner.
            loadingState.value -> Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }

            // With an error and no rows, the message and its retry replace the list area.
            error != null && rowsState.value.isEmpty() -> Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { reloadState.value += 1 }) { Text(text = "重试") }
            }

            // Reached with no error and no rows, as after a page that came back empty.
            rowsState.value.isEmpty() -> Text(
                text = "暂无可选内容",
                modifier = Modifier.padding(vertical = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            else -> {
                // Every row is composed at once, because a plain Column is used here.
                rowsState.value.forEach { row ->
                    val selection = row.asSelection()
                    // Matched on type and id, the same rule toggle uses.
                    val isSelected = selected.any { it.type == row.type && it.id == row.id }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = enabled) { toggle(selection) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A checkbox in multi-select, a radio button in single-select. These
                        // controls and the row itself all call toggle on the same item.
                        if (multiSelect) {
                            Checkbox(checked = isSelected, onCheckedChange = { toggle(selection) }, enabled = enabled)
                        } else {
                            RadioButton(selected = isSelected, onClick = { toggle(selection) }, enabled = enabled)
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = row.title.ifBlank { "无标题" },
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The description line appears only when it is non-null and not blank.
                            row.description?.takeIf { it.isNotBlank() }?.let {
                                Text(
                                    text = it,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
                // The cursor is read at composition and captured by the button's click, so the
                // page requested is the one this footer offered.
                val nextCursor = cursorState.value
                when {
                    // Footer precedence: the spinner while a next page loads, then an error, then
                    // the load-more button.
                    moreLoadingState.value -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                    }
                    // An error with rows already shown sits under them. Its retry bumps
                    // reloadState, which reloads from the first page and clears the rows rather
                    // than asking for the next page again.
                    error != null -> Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { reloadState.value += 1 }) { Text(text = "重试") }
                    }
                    // Load more is offered only when the last page was not done and a cursor
                    // exists; otherwise the footer is empty.
                    !isDoneState.value && nextCursor != null -> TextButton(
                        onClick = {
                            moreLoadingState.value = true
                            val key = activeKeyState.value
                            scope.launch {
                                // The spinner flag is set before launching. The key current at
                                // click time is passed along with the state holders, tying this
                                // call to the first-page request that showed the button.
                                loadMoreContentPage(
                                    repository = repository,
                                    nextCursor = nextCursor,
                                    key = key,
                                    typeState = typeState,
                                    searchState = searchState,
                                    activeKeyState = activeKeyState,
                                    rowsState = rowsState,
                                    cursorState = cursorState,
                                    isDoneState = isDoneState,
                                    errorState = errorState,
                                    moreLoadingState = moreLoadingState,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("加载更多") }
                }
            }
        }
    }
}
