/*
 * Builds NoteEditorViewModel instances for ViewModelProvider. It carries the room id, data sources
 * and optional opening parameters into the view model's constructor. The ids default to null and
 * the flags to false, so callers pass only what applies.
 */
package top.role.android.feature.note.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.database.note.repository.LocalNoteRepository

class NoteEditorViewModelFactory(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
    private val noteAiRemoteDataSource: NoteAiRemoteDataSource,
    private val noteImageService: NoteImageService,
    private val initialLocalNoteId: String? = null,
    private val initialDayKey: String? = null,
    private val openAsDayOnly: Boolean = false,
    private val createAsNormal: Boolean = false,
    private val createAsDated: Boolean = false,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because the compiler cannot prove T is NoteEditorViewModel; the
     * isAssignableFrom check below makes it hold.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(NoteEditorViewModel::class.java)) {
            // Arguments are positional, and the image service comes before the AI data source,
            // unlike this factory's own parameter order.
            return NoteEditorViewModel(
                localRoomId,
                localNoteRepository,
                noteImageService,
                noteAiRemoteDataSource,
                initialLocalNoteId,
                initialDayKey,
                openAsDayOnly,
                createAsNormal,
                createAsDated,
            ) as T
        }
        // Any other requested class fails at once rather than returning the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
