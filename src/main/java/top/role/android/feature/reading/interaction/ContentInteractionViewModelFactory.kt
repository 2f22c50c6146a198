/*
 * Creates ContentInteractionViewModel with a fixed target and repository so ViewModelProvider can
 * build it.
 */
package top.role.android.feature.reading.interaction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Gives ViewModelProvider one way to build ContentInteractionViewModel from the target and
 * repository captured here, so each create call returns a new instance built from the same two
 * values.
 */
internal class ContentInteractionViewModelFactory(
    private val target: ContentInteractionTarget,
    private val repository: ContentInteractionRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself; any
        // other class throws with its name.
        if (modelClass.isAssignableFrom(ContentInteractionViewModel::class.java)) {
            return ContentInteractionViewModel(target, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
