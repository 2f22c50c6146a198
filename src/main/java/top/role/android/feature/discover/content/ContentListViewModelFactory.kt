/*
 * Creates ContentListViewModel with the given repository for ViewModelProvider, and throws
 * IllegalArgumentException for any other requested class.
 */
package top.role.android.feature.discover.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContentListViewModelFactory(
    private val repository: ContentListRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(ContentListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ContentListViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
