/*
 * Immutable banner screen state, which starts out loading with no items and no error.
 */
package top.role.android.feature.banner

data class BannerUiState(
    val isLoading: Boolean = true,
    val items: List<MobileShareCard> = emptyList(),
    val errorMessage: String? = null,
)
