/*
 * Builds the slide detail view model with a given slide id and repository, so the standard
 * provider can create it even though it needs constructor arguments.
 */
package top.role.android.feature.slide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SlideDetailViewModelFactory(
    private val slideId: String,
    private val repository: SlideDetailRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also matches when a supertype of the view model is requested.
        if (modelClass.isAssignableFrom(SlideDetailViewModel::class.java)) {
            return SlideDetailViewModel(slideId, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
