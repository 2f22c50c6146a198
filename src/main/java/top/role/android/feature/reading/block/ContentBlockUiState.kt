/*
 * Holds the block flow's in-flight, done and error status; the defaults mean idle.
 */
package top.role.android.feature.reading.block

data class ContentBlockUiState(
    val isBlocking: Boolean = false,
    val isBlocked: Boolean = false,
    val errorMessage: String? = null,
)
