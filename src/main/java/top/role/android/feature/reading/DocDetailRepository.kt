package top.role.android.feature.reading

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.content.MobileDocDetailResponse

class DocDetailRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * Subscribes to one document's detail. The function is named after the other reading queries
     * (topic/index:getTopicDetail, slide/index:getSlideDetail); topicId is left out when null.
     */
    fun observeDocDetail(docId: String, topicId: String?): Flow<Result<MobileDocDetailResponse>> {
        val args = buildMap<String, Any?> {
            put("docId", docId)
            topicId?.let { put("topicId", it) }
        }
        return convexClient.rawClient.subscribe<MobileDocDetailResponse>(
            name = "mobile/native/doc/index:getDocDetail",
            args = args
        )
    }
}
