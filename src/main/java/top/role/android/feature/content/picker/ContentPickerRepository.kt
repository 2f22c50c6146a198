/*
 * Loads one page of selectable content by subscribing to a Convex query and taking only its first
 * emitted result. A failed result is thrown from getOrThrow.
 */
package top.role.android.feature.content.picker

import kotlinx.coroutines.flow.first
import top.role.android.core.convex.ConvexMobileClient

class ContentPickerRepository(
    private val convexClient: ConvexMobileClient,
) {
    suspend fun loadPage(
        type: String,
        query: String = "",
        cursor: String? = null,
        pageSize: Int = 20,
    ): ContentPickerPageResponse {
        val args = mapOf(
            "type" to type,
            "query" to query.trim(),
            "paginationOpts" to mapOf(
                "numItems" to pageSize.toDouble(),
                "cursor" to cursor,
            ),
        )
        return convexClient.rawClient
            .subscribe<ContentPickerPageResponse>("content/picker:listSelectableContent", args)
            .first()
            .getOrThrow()
    }
}
