/*
 * Lets the ViewModel provider build DocDetailViewModel despite its constructor arguments, by
 * passing along the stored document id, optional topic id and repository; any other requested
 * class throws IllegalArgumentException.
 */
package top.role.android.feature.reading

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DocDetailViewModelFactory(
    private val docId: String,
    private val topicId: String?,
    private val repository: DocDetailRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DocDetailViewModel::class.java)) {
            return DocDetailViewModel(docId, topicId, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
