/*
 * Sends a content report about a document as a Convex mutation. The optional description is
 * trimmed and sent only if something remains.
 */
package top.role.android.feature.reading.report

import top.role.android.core.convex.ConvexMobileClient

class ContentReportRepository(
    private val convex: ConvexMobileClient,
) {
    suspend fun createDocReport(
        docId: String,
        reason: MobileReportReason,
        description: String?,
    ): MobileCreateReportResponse {
        // A description that is empty after trimming becomes null, so the "description" key is
        // left out of the map rather than sent empty.
        val trimmedDescription = description
            ?.trim()
            ?.takeIf { value -> value.isNotEmpty() }
        return convex.rawClient.mutation<MobileCreateReportResponse>(
            CREATE_REPORT_PATH,
            buildMap {
                put("targetType", "doc")
                put("targetId", docId)
                put("reason", reason.name)
                if (trimmedDescription != null) {
                    put("description", trimmedDescription)
                }
            },
        )
    }

    companion object {
        private const val CREATE_REPORT_PATH = "mobile/native/account/review:createReportMobile"
    }
}
