/*
 * Builds ContentBlockViewModel from the user id, optional source fields and repository it holds,
 * so the provider can create a view model that takes constructor arguments. Asking for any other
 * class throws IllegalArgumentException.
 */
package top.role.android.feature.reading.block

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContentBlockViewModelFactory(
    private val userId: String,
    private val sourceType: String?,
    private val sourceId: String?,
    private val repository: ContentBlockRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ContentBlockViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ContentBlockViewModel(userId, sourceType, sourceId, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
