/*
 * Defines the survey list route; create fills the mode segment from the MobileSurveyListMode
 * value.
 */
package top.role.android.app.navigation

import top.role.android.core.model.survey.MobileSurveyListMode

object SurveyListRoute {
    const val modeArg = "mode"
    const val route = "survey/list/{$modeArg}"

    fun create(mode: MobileSurveyListMode): String = "survey/list/${mode.value}"
}
