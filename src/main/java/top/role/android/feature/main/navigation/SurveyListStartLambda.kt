/*
 * A suspend block that starts the survey list view model or shows it signed out.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import kotlinx.coroutines.CoroutineScope

import top.role.android.feature.survey.SurveyListViewModel

internal class SurveyListStartLambda(
    private val dependencies: MainNavigationDependencies,
    private val model: SurveyListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only SignedIn leads to start, and any other auth state leads to showSignedOut.
        if (dependencies.authState is AuthState.SignedIn) model.start() else model.showSignedOut()
    }
}
