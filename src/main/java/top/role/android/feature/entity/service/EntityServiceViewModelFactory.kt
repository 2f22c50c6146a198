/*
 * Builds an EntityServiceViewModel for the lifecycle library, passing it the space id, starting
 * mode and repository it was constructed with.
 */
package top.role.android.feature.entity.service

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class EntityServiceViewModelFactory(
    private val spaceId: String,
    private val initialMode: String,
    private val repository: EntityServiceRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for EntityServiceViewModel or any supertype of it gets a new instance on each
        // call. Any other class throws, naming the class that was requested.
        if (modelClass.isAssignableFrom(EntityServiceViewModel::class.java)) {
            return EntityServiceViewModel(spaceId, initialMode, repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
