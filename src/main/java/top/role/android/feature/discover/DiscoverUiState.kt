/*
 * Holds the discover screen's state, which starts in loading with no page and no error message.
 */
package top.role.android.feature.discover

import top.role.android.core.model.discover.MobileDiscoverPage

data class DiscoverUiState(
    val isLoading: Boolean = true,
    val isOffline: Boolean = false,
    val isSignedOut: Boolean = false,
    val page: MobileDiscoverPage? = null,
    val errorMessage: String? = null
)
