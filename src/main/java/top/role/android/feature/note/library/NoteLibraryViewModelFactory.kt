/*
 * Builds NoteLibraryViewModel from a room id, repository and operation service given at
 * construction, since the default provider cannot pass constructor arguments; requests for any
 * other class are rejected.
 */
package top.role.android.feature.note.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.database.note.repository.LocalNoteRepository

class NoteLibraryViewModelFactory(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
    private val operationService: NoteLifecycleOperationService
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts NoteLibraryViewModel itself or any supertype of it, and the
        // cast to T is unchecked, hence the suppression.
        if (modelClass.isAssignableFrom(NoteLibraryViewModel::class.java)) {
            return NoteLibraryViewModel(
                localRoomId = localRoomId,
                localNoteRepository = localNoteRepository,
                operationService = operationService
            ) as T
        }
        // Fails fast and names the requested class when asked for an unrelated view model type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
