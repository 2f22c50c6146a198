/*
 * Exposes previousGroup as a reference bound to the given survey detail view model.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.survey.detail.SurveyDetailViewModel

internal fun SurveyDetailPreviousGroupRef(viewModel: SurveyDetailViewModel) = viewModel::previousGroup
