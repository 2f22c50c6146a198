/*
 * Decoded reply to a report submission, with a success flag, an optional report id and an optional
 * failure code.
 */
package top.role.android.feature.reading.report

import kotlinx.serialization.Serializable

@Serializable
data class MobileCreateReportResponse(
    val ok: Boolean,
    val reportId: String? = null,
    val code: String? = null
) {
    /**
     * Not serialized; a null or unknown code yields the generic retry message.
     */
    val errorMessage: String
        get() = when (code) {
            "SPACE_NOT_FOUND" -> "相关空间不存在或已被删除。"
            "DOC_NOT_FOUND" -> "该内容不存在或已被删除。"
            "CANNOT_REPORT_OWN_CONTENT" -> "不能举报自己发布的内容。"
            "DESCRIPTION_TOO_LONG" -> "补充说明不能超过 1000 个字符。"
            else -> "举报提交失败，请稍后重试。"
        }
}
