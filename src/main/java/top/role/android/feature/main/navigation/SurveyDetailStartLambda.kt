package top.role.android.feature.main.navigation

import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal class SurveyDetailStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: SurveyDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Either start or showSignedOut runs, never both, chosen by remoteAuthenticated at call time.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.remoteAuthenticated) model.start() else model.showSignedOut()
    }
}
