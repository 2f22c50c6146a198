/*
 * UI state for one reference image: its id, order, and optional URL, loading and error.
 */
package top.role.android.feature.entity.service

data class EntityServiceReferenceMediaUi(
    val imageId: String,
    val order: Int,
    val displayUrl: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
