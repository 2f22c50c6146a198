/*
 * Holds one immutable snapshot of the service screen, with separate loading and error fields for
 * the list, for submission, for the selected item's detail and for running actions.
 */
package top.role.android.feature.entity.service

/**
 * The defaults describe a first list load in "mine" mode, with nothing selected, submitted or
 * running.
 */
data class EntityServiceUiState(
    val mode: String = "mine",
    val isLoading: Boolean = true,
    val services: List<EntityServiceItem> = emptyList(),
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val createdServiceId: String? = null,
    val selectedServiceId: String? = null,
    val serviceDetail: EntityServiceItem? = null,
    val isDetailLoading: Boolean = false,
    val detailErrorMessage: String? = null,
    val isActionRunning: Boolean = false,
    val actionErrorMessage: String? = null,
)
