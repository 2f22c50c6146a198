/*
 * Fetches one page of the content list from a Convex query and returns the outcome wrapped in a
 * Result, so callers can page through items with a cursor.
 */
package top.role.android.feature.discover.content

import kotlinx.coroutines.flow.first
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.content.ContentListMode
import top.role.android.core.model.content.MobileContentListPage
import top.role.android.core.model.content.MobileContentType

class ContentListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * A null cursor asks Convex for the first page, and a later page needs a cursor from an
     * earlier result.
     */
    suspend fun loadPage(
        mode: ContentListMode,
        contentType: MobileContentType,
        cursor: String? = null,
        pageSize: Int = 12,
    ): Result<MobileContentListPage> {
        // Takes the first result emitted by the query subscription
        return convexClient.rawClient.subscribe<MobileContentListPage>(
            name = "mobile/android/content:getContentList",
            args = mapOf(
                "mode" to mode.value,
                "contentType" to contentType.value,
                "paginationOpts" to mapOf(
                    "numItems" to pageSize.toDouble(),
                    "cursor" to cursor,
                ),
            ),
        ).first()
    }
}
