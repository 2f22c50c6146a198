/*
 * Builds the preview view model from a fixed service id, target type, target id, source and both
 * repositories, for the lifecycle provider.
 */
package top.role.android.feature.entity.service

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import top.role.android.core.data.image.ImageRepository

internal class EntityServiceReferencePreviewViewModelFactory(
    private val serviceId: String,
    private val targetType: EntityServiceReferenceType,
    private val targetId: String,
    private val source: EntityServiceReferenceSource,
    private val repository: EntityServiceRepository,
    private val imageRepository: ImageRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class the preview view model cannot be assigned to fails here with
        // IllegalArgumentException instead of a bad cast.
        require(modelClass.isAssignableFrom(EntityServiceReferencePreviewViewModel::class.java)) {
            "Unknown ViewModel class: ${modelClass.name}"
        }
        // Once the check passes, T is a supertype of this view model, so the unchecked cast holds.
        return EntityServiceReferencePreviewViewModel(
            serviceId = serviceId,
            targetType = targetType,
            targetId = targetId,
            source = source,
            repository = repository,
            imageRepository = imageRepository,
        ) as T
    }
}
