/*
 * Fetches the next page of picker content and merges it into Compose state. Results and errors
 * count only while the request's key still matches the active key, so stale requests change
 * nothing. New rows are appended and deduplicated, then the cursor and done flag advance.
 * Cancellation is rethrown, and other failures become an error message.
 */
package top.role.android.feature.content.picker

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun loadMoreContentPage(
    repository: ContentPickerRepository,
    nextCursor: String,
    key: String,
    typeState: MutableState<String>,
    searchState: MutableState<String>,
    activeKeyState: MutableState<String>,
    rowsState: MutableState<List<ContentPickerItem>>,
    cursorState: MutableState<String?>,
    isDoneState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    moreLoadingState: MutableState<Boolean>,
) {
    try {
        val currentType = typeState.value
        val currentSearch = searchState.value.trim()
        val next = repository.loadPage(
            type = currentType,
            query = currentSearch,
            cursor = nextCursor,
        )
        // A newer request has replaced this one; drop its result.
        if (activeKeyState.value != key) {
            return
        }
        if (next.ok) {
            // First occurrence wins: existing a:1, b:2 plus page b:2, c:3 gives a:1, b:2, c:3.
            rowsState.value = (rowsState.value + next.page).distinctBy { item -> "${item.type}:${item.id}" }
            cursorState.value = next.continueCursor
            isDoneState.value = next.isDone
            errorState.value = null
        } else {
            errorState.value = next.code ?: "加载更多失败"
        }
    } catch (error: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of surfacing as an error.
        throw error
    } catch (error: Exception) {
        if (activeKeyState.value == key) {
            errorState.value = error.message ?: "加载更多失败"
        }
    } finally {
        // Skipped for stale requests so a newer request's loading flag stays set.
        if (activeKeyState.value == key) {
            moreLoadingState.value = false
        }
    }
}
