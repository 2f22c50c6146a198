/*
 * Builds DayHomeViewModel instances for ViewModelProvider, passing in the room id and note
 * repository the factory was given.
 */
package top.role.android.feature.day

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.database.note.repository.LocalNoteRepository

class DayHomeViewModelFactory(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DayHomeViewModel::class.java)) {
            return DayHomeViewModel(
                localRoomId = localRoomId,
                localNoteRepository = localNoteRepository,
            ) as T
        }
        // Requests for classes that DayHomeViewModel cannot be cast to fail here instead of
        // returning a mismatched type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
