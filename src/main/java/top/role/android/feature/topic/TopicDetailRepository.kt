/*
 * Wraps the Convex client to open a live subscription to one topic's detail. It builds the query
 * arguments and returns the SDK's flow of results unchanged.
 */
package top.role.android.feature.topic

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.topic.TopicDetailResponse

class TopicDetailRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * 直接使用现有的 Convex SDK 方法来订阅数据
     */
    fun observeTopicDetail(topicId: String, cursor: String? = null, numItems: Int = 12): Flow<Result<TopicDetailResponse>> {
        // The page size is sent as a Double, so 12 becomes 12.0, and a null cursor is passed
        // through as null. The separate limit is always 12.0, whatever numItems is.
        val args = mapOf(
            "topicId" to topicId,
            "paginationOpts" to mapOf(
                "cursor" to cursor,
                "numItems" to numItems.toDouble()
            ),
            "limit" to 12.0
        )
        return convexClient.rawClient.subscribe<TopicDetailResponse>(
            name = "mobile/native/topic/index:getTopicDetail",
            args = args
        )
    }
}
