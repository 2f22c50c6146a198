/*
 * Gives the view model provider an EntityDetailViewModel bound to one id and repository, which the
 * provider could not build without these arguments.
 */
package top.role.android.feature.entity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EntityDetailViewModelFactory(
    private val id: String,
    private val repository: EntityDetailRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also passes when the request is for ViewModel itself or another supertype.
        if (modelClass.isAssignableFrom(EntityDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EntityDetailViewModel(id, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
