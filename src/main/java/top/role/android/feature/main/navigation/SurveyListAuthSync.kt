/*
 * Starts the survey list view model when signed in with remote online; any other auth state or
 * being offline calls stop.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.survey.SurveyListViewModel

internal suspend fun SurveyListAuthSync(
    dependencies: MainNavigationDependencies,
    viewModel: SurveyListViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) viewModel.start() else viewModel.stop()
}
