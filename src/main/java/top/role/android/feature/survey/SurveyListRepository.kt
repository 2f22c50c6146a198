/*
 * Exposes survey list pages as a live stream. Each page comes from a subscription to a single
 * backend query on the shared Convex client. That query is keyed by list mode and pagination
 * options.
 */
package top.role.android.feature.survey

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.survey.MobileSurveyListMode
import top.role.android.core.model.survey.MobileSurveyPage

class SurveyListRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * Each call opens its own subscription, whose flow emits a new Result whenever the query's
     * data changes. A null cursor asks for the first page. A later page is requested by passing
     * that page's returned cursor, with numItems defaulting to 12.
     */
    fun observePage(
        mode: MobileSurveyListMode,
        cursor: String? = null,
        numItems: Double = 12.0,
    ): Flow<Result<MobileSurveyPage>> = convexClient.rawClient.subscribe<MobileSurveyPage>(
        "mobile/native/survey/index:listMobileSurveys",
        mapOf(
            "mode" to mode.value,
            "paginationOpts" to mapOf(
                "numItems" to numItems,
                "cursor" to cursor,
            ),
        ),
    )
}
