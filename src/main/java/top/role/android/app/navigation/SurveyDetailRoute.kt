/*
 * Defines the survey detail route pattern and builds a path from a survey id.
 */
package top.role.android.app.navigation

object SurveyDetailRoute {
    const val surveyIdArg = "surveyId"
    const val route = "survey/detail/{$surveyIdArg}"

    fun create(surveyId: String): String = "survey/detail/$surveyId"
}
