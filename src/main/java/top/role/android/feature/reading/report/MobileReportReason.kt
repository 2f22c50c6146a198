/*
 * Report reasons, each with a Chinese display label.
 */
package top.role.android.feature.reading.report

import kotlinx.serialization.Serializable

@Serializable
enum class MobileReportReason(val title: String) {
    illegal("违法违规"),
    porn("色情内容"),
    violence("暴力或血腥"),
    fraud("欺诈或诈骗"),
    harassment("骚扰或人身攻击"),
    privacy("侵犯隐私"),
    copyright("侵犯版权"),
    spam("垃圾信息"),
    political("政治敏感内容"),
    other("其他问题")
}
