/*
 * Lets ViewModelProvider build a BountyDetailViewModel bound to one bounty id and repository;
 * create ignores modelClass and returns that model through an unchecked cast.
 */
package top.role.android.feature.bounty.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BountyDetailViewModelFactory(
    private val bountyId: String,
    private val repository: BountyDetailRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BountyDetailViewModel(bountyId, repository) as T
    }
}
