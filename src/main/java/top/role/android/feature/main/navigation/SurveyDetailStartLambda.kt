package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal class SurveyDetailStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: SurveyDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Either start or showSignedOut runs, never both, chosen by the auth state at call time.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (dependencies.authState is AuthState.SignedIn) model.start() else model.showSignedOut()
    }
}
