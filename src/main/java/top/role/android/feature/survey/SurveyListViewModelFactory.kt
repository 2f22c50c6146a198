/*
 * Supplies the lifecycle framework with a SurveyListViewModel built from a fixed list mode and
 * repository.
 */
package top.role.android.feature.survey

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.model.survey.MobileSurveyListMode

class SurveyListViewModelFactory(
    private val mode: MobileSurveyListMode,
    private val repository: SurveyListRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted; every call returns a new SurveyListViewModel sharing this
     * factory's mode and repository.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SurveyListViewModel(mode, repository) as T
}
