/*
 * Creates NoteAdoptionViewModel with the room ids and repository held by the factory, so a
 * ViewModelProvider can build it despite its constructor arguments.
 */
package top.role.android.feature.note.adoption

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.database.note.repository.LocalNoteRepository

class NoteAdoptionViewModelFactory(
    private val guestRoomId: String,
    private val targetRoomId: String,
    private val repository: LocalNoteRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when modelClass is NoteAdoptionViewModel or one of its supertypes, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(NoteAdoptionViewModel::class.java)) {
            return NoteAdoptionViewModel(
                guestRoomId = guestRoomId,
                targetRoomId = targetRoomId,
                repository = repository,
            ) as T
        }
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
