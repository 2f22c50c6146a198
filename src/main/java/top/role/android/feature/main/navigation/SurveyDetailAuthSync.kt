/*
 * Calls start on the survey detail view model only when the auth state is SignedIn and remote is
 * online, otherwise stop.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal suspend fun SurveyDetailAuthSync(
    dependencies: MainNavigationDependencies,
    viewModel: SurveyDetailViewModel,
) {
    if (dependencies.authState is AuthState.SignedIn && dependencies.remoteOnline) viewModel.start() else viewModel.stop()
}
