/*
 * Reads and submits one survey through the Convex client's rawClient: observeDetail subscribes to
 * a named server query keyed by surveyId, and submit reshapes answers into field entries before
 * calling a named server mutation.
 */
package top.role.android.feature.survey.detail

import kotlinx.coroutines.flow.Flow
import top.role.android.core.convex.ConvexMobileClient
import top.role.android.core.model.survey.MobileSurveyDetailResponse
import top.role.android.core.model.survey.MobileSurveySubmitResult

class SurveyDetailRepository(
    private val convexClient: ConvexMobileClient,
) {
    fun observeDetail(surveyId: String): Flow<Result<MobileSurveyDetailResponse>> {
        return convexClient.rawClient.subscribe<MobileSurveyDetailResponse>(
            "mobile/native/survey/index:getMobileSurveyDetail",
            mapOf("surveyId" to surveyId),
        )
    }

    suspend fun submit(
        surveyId: String,
        answers: Map<String, Any?>,
        durationMs: Double? = null,
        sessionId: String? = null,
    ): MobileSurveySubmitResult {
        // Each answer becomes one fieldId/value entry in the map's iteration order; an empty
        // answers map sends an empty payload list.
        val payload = answers.map { (key, value) ->
            mapOf(
                "fieldId" to key,
                "value" to value,
            )
        }
        val args = mutableMapOf<String, Any?>(
            "surveyId" to surveyId,
            "payload" to payload,
        )
        // Optional arguments are left out instead of being sent as null; a blank session id such
        // as "  " is dropped too.
        if (durationMs != null) args["durationMs"] = durationMs
        if (sessionId != null) {
            val normalizedSessionId = sessionId.takeIf { it.isNotBlank() }
            if (normalizedSessionId != null) {
                args["sessionId"] = normalizedSessionId
            }
        }
        return convexClient.rawClient.mutation<MobileSurveySubmitResult>(
            "mobile/native/survey/index:submitMobileSurvey",
            args,
        )
    }
}
