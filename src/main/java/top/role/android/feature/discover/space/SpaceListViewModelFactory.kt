/*
 * Builds a SpaceListViewModel bound to one mode and repository so the ViewModel provider can
 * create it with those arguments.
 */
package top.role.android.feature.discover.space

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.model.space.SpaceListMode

internal class SpaceListViewModelFactory(
    private val mode: SpaceListMode,
    private val repository: SpaceListRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects any requested class that SpaceListViewModel cannot be assigned to, which makes
        // the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(SpaceListViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return SpaceListViewModel(mode, repository) as T
    }
}
