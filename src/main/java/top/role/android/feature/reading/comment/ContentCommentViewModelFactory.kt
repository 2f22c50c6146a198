/*
 * Lets ViewModelProvider build a ContentCommentViewModel bound to one target and repository, which
 * it cannot pass to a no-argument constructor.
 */
package top.role.android.feature.reading.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.feature.reading.interaction.ContentInteractionTarget

class ContentCommentViewModelFactory(
    private val target: ContentInteractionTarget,
    private val repository: ContentCommentRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Requests for ContentCommentViewModel or a supertype pass; any other class reaches the
        // exception.
        if (modelClass.isAssignableFrom(ContentCommentViewModel::class.java)) {
            return ContentCommentViewModel(target, repository) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
