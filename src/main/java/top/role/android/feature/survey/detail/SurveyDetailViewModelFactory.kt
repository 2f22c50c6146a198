/*
 * Builds a SurveyDetailViewModel bound to one survey id and repository, so the ViewModel can take
 * constructor arguments.
 */
package top.role.android.feature.survey.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SurveyDetailViewModelFactory(
    private val surveyId: String,
    private val repository: SurveyDetailRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked, so this always returns a SurveyDetailViewModel, whatever
        // modelClass was requested.
        @Suppress("UNCHECKED_CAST")
        return SurveyDetailViewModel(surveyId, repository) as T
    }
}
