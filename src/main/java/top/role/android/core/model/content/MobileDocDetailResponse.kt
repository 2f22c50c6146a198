package top.role.android.core.model.content

import kotlinx.serialization.Serializable
import top.role.android.core.model.chart.MobileChartRuntime

/* === 帖子详情响应 === */
@Serializable
data class MobileDocDetailResponse(
    val doc: MobileDocInfo,
    val userId: String,
    val author: MobileProfileRef? = null,
    val space: MobileDocSpaceRef? = null,
    val renderDoc: MobileRenderDoc,
    val charts: Map<String, MobileChartRuntime>,
)
