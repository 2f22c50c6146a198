/*
 * Builds the note editor's view model from the route arguments, collects its UI state in a
 * lifecycle-aware way, and hands that state to NoteEditorScreen along with the view model's action
 * methods. A lifecycle observer saves pending edits each time the screen stops. The back action
 * first checks whether the note should be deleted as empty, and otherwise saves before leaving.
 */
package top.role.android.feature.note.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.database.note.repository.LocalNoteRepository

@Composable
fun NoteEditorRoute(
    localRoomId: String,
    localNoteRepository: LocalNoteRepository,
    noteAiRemoteDataSource: NoteAiRemoteDataSource,
    noteImageService: NoteImageService,
    initialLocalNoteId: String? = null,
    initialDayKey: String? = null,
    openAsDayOnly: Boolean = false,
    createAsNormal: Boolean = false,
    createAsDated: Boolean = false,
    onBack: () -> Unit,
) {
    // viewModel() calls the factory only when no instance is stored for this owner, so later
    // changes to these arguments do not rebuild the view model.
    val viewModel = viewModel<NoteEditorViewModel>(
        factory = NoteEditorViewModelFactory(
            localRoomId = localRoomId,
            localNoteRepository = localNoteRepository,
            noteAiRemoteDataSource = noteAiRemoteDataSource,
            noteImageService = noteImageService,
            initialLocalNoteId = initialLocalNoteId,
            initialDayKey = initialDayKey,
            openAsDayOnly = openAsDayOnly,
            createAsNormal = createAsNormal,
            createAsDated = createAsDated,
        ),
    )
    // Collection pauses below STARTED, so state updates do not recompose the screen while it is in
    // the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keying on both the owner and the view model re-registers the observer when either changes.
    // onDispose removes it so that a stale view model is not saved later.
    DisposableEffect(lifecycleOwner, viewModel) {
        // Persist pending edits whenever the screen goes to the background.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                viewModel.saveNow()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // The back handler launches its exit steps in this composition-bound scope.
    val scope = rememberCoroutineScope()

    NoteEditorScreen(
        uiState = state,
        onTitleChanged = viewModel::updateTitle,
        onRichContentChanged = viewModel::updateRichContent,
        onChecklistItemCheckedChanged = viewModel::setChecklistChecked,
        onPinnedChanged = viewModel::setPinned,
        onStartEditing = viewModel::startEditing,
        onFinishEditing = viewModel::finishEditing,
        onRunAi = viewModel::runAi,
        onReplaceAiTextWithSuggestion = viewModel::replaceTextWithAiSuggestion,
        onAppendAiSuggestion = viewModel::appendAiSuggestionToText,
        onUseAiTitleSuggestion = viewModel::useAiSuggestionAsTitle,
        onClearAiSuggestion = viewModel::clearAiSuggestion,
        onAddImage = viewModel::addImage,
        onRetryImage = viewModel::retryImageUpload,
        onRemoveImage = viewModel::removeImage,
        onUseRemoteVersion = { viewModel.resolveConflictUsingRemote(onBack) },
        onKeepLocalVersion = viewModel::resolveConflictKeepingLocal,
        onBack = {
            scope.launch {
                // If this returns true, the editor leaves without saving. Otherwise saveNow is
                // called before onBack.
                if (viewModel.deleteIfEmptyOnExit()) {
                    onBack()
                } else {
                    viewModel.saveNow()
                    onBack()
                }
            }
        },
        onDateChange = viewModel::setDayKey,
    )
}
