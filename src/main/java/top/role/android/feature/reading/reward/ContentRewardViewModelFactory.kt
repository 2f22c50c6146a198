/*
 * Creates ContentRewardViewModel with a fixed target and repository so ViewModelProvider can build
 * it.
 */
package top.role.android.feature.reading.reward

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentRewardViewModelFactory(
    private val target: ContentInteractionTarget,
    private val repository: ContentRewardRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast holds because T is a supertype of ContentRewardViewModel. Any other
        // class is rejected.
        if (modelClass.isAssignableFrom(ContentRewardViewModel::class.java)) {
            return ContentRewardViewModel(target, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
