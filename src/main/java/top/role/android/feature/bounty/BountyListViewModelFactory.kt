/*
 * Builds the bounty list view model from the mode and repository it was given.
 */
package top.role.android.feature.bounty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import top.role.android.core.model.bounty.MobileBountyListMode

// Creates BountyListViewModel instances for a fixed mode and repository.
class BountyListViewModelFactory(
    private val mode: MobileBountyListMode,
    private val repository: BountyListRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Whatever modelClass is requested, a BountyListViewModel is returned through an unchecked
        // cast.
        @Suppress("UNCHECKED_CAST")
        return BountyListViewModel(mode, repository) as T
    }
}
