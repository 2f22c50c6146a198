/*
 * Gives the survey list's retry as a reference bound to this view model.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.survey.SurveyListViewModel

internal fun SurveyListRetryRef(viewModel: SurveyListViewModel) = viewModel::retry
