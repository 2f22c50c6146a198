/*
 * Builds ContentReportViewModel from the document id and repository given at construction, so the
 * provider can create it through the no-argument create call.
 */
package top.role.android.feature.reading.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContentReportViewModelFactory(
    private val docId: String,
    private val repository: ContentReportRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts any requested class that ContentReportViewModel can be assigned to; every other
        // request throws.
        if (modelClass.isAssignableFrom(ContentReportViewModel::class.java)) {
            return ContentReportViewModel(
                docId = docId,
                repository = repository,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
