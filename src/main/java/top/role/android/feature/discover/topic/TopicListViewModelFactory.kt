/*
 * Builds TopicListViewModel with the repository it was given, so the view model can take a
 * constructor argument.
 */
package top.role.android.feature.discover.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TopicListViewModelFactory(
    private val repository: TopicListRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class is rejected, which makes the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(TopicListViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return TopicListViewModel(repository) as T
    }
}
