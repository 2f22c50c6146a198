/*
 * Creates DiscoverViewModel with the given repository when the ViewModelProvider asks for it.
 */
package top.role.android.feature.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DiscoverViewModelFactory(
    private val repository: DiscoverRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that DiscoverViewModel can be assigned to passes, including ViewModel itself;
        // every other class throws.
        if (!modelClass.isAssignableFrom(DiscoverViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return DiscoverViewModel(repository) as T
    }
}
