/*
 * Screen state for one document: it starts as loading, with no detail and no error.
 */
package top.role.android.feature.reading

import top.role.android.core.model.content.MobileDocDetailResponse

data class DocDetailUiState(
    val isLoading: Boolean = true,
    val detail: MobileDocDetailResponse? = null,
    val errorMessage: String? = null,
)
