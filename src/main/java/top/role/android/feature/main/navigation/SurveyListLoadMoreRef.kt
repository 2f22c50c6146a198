/*
 * Gives the survey list's loadMore as a reference bound to this view model.
 */
package top.role.android.feature.main.navigation

import top.role.android.feature.survey.SurveyListViewModel

internal fun SurveyListLoadMoreRef(viewModel: SurveyListViewModel) = viewModel::loadMore
