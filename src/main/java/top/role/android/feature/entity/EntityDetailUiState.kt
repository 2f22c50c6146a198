/*
 * Screen state for entity detail: it starts loading, with neither detail nor error set.
 */
package top.role.android.feature.entity

import top.role.android.core.model.entity.EntityDetailResponse

data class EntityDetailUiState(
    val isLoading: Boolean = true,
    val detail: EntityDetailResponse? = null,
    val errorMessage: String? = null
)
