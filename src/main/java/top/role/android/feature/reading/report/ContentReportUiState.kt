/*
 * Report screen state: submission running, succeeded, or an error to display.
 */
package top.role.android.feature.reading.report

data class ContentReportUiState(
    val isSubmitting: Boolean = false,
    val isSubmitted: Boolean = false,
    val errorMessage: String? = null,
)
