/*
 * Lets a ViewModelProvider build a TopicDetailViewModel bound to the given topic id and
 * repository.
 */
package top.role.android.feature.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TopicDetailViewModelFactory(
    private val topicId: String,
    private val repository: TopicDetailRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws IllegalArgumentException. The unchecked cast below
        // relies on this check having passed.
        if (modelClass.isAssignableFrom(TopicDetailViewModel::class.java)) {
            return TopicDetailViewModel(topicId, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
