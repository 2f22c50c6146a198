/*
 * Builds the note editor's view model from the route arguments, collects its UI state in a
 * lifecycle-aware way, and hands that state to NoteEditorScreen along with the view model's action
 * methods. A lifecycle observer saves pending edits each time the screen stops. The back action
 * first saves pending edits, then deletes the note if it is still empty, before leaving.
 */
package top.role.android.feature.note.editor

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.NoteContentCodec
import top.role.android.feature.note.editor.richtext.RichTextEditorField
import top.role.android.feature.note.editor.richtext.RichTextEditorState
import top.role.android.feature.note.editor.richtext.RichTextReadingView
import top.role.android.feature.note.editor.richtext.RichTextToolbar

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
        state = state,
        onTitleChange = viewModel::updateTitle,
        onRichContentChange = viewModel::updateRichContent,
        onChecklistChange = viewModel::setChecklistChecked,
        onPinnedChange = viewModel::setPinned,
        onStartEditing = viewModel::startEditing,
        onFinishEditing = viewModel::finishEditing,
        onRunAi = viewModel::runAi,
        onReplaceTextWithAi = viewModel::replaceTextWithAiSuggestion,
        onAppendAiToText = viewModel::appendAiSuggestionToText,
        onUseAiAsTitle = viewModel::useAiSuggestionAsTitle,
        onDismissAiSuggestion = viewModel::clearAiSuggestion,
        onAddImage = { uri -> uri?.let(viewModel::addImage) },
        onRetryImageUpload = viewModel::retryImageUpload,
        onRemoveImage = viewModel::removeImage,
        onUseRemoteConflict = { viewModel.resolveConflictUsingRemote(onBack) },
        onKeepLocalConflict = viewModel::resolveConflictKeepingLocal,
        onBack = {
            scope.launch {
                // flushAndCleanup saves pending edits and deletes the note if it is still empty
                // and never synced; onBack runs after it.
                backAfterFlush(viewModel, onBack)
            }
        },
        onSetDayKey = viewModel::setDayKey,
    )
}

/*
 * Renders the note editor from a NoteEditorUiState and sends every user action out through
 * callbacks. The only local UI state is whether the conflict dialog and the AI bottom sheet are
 * shown. A RichTextEditorState is rebuilt from the stored content whenever the note, its reset
 * version or the editing mode changes. While editing, two coroutines watch that editor: one feeds
 * plain-text edits back into the rich model, and one exports changed content upward. Small factory
 * functions at the end build the dialog and sheet lambdas, which also clear the matching
 * visibility flag.
 */

@Composable
fun NoteEditorScreen(
    state: NoteEditorUiState,
    onTitleChange: (String) -> Unit,
    onRichContentChange: (BlockContent) -> Unit,
    onChecklistChange: (nodeId: String, checked: Boolean) -> Unit,
    onPinnedChange: (Boolean) -> Unit,
    onStartEditing: () -> Unit,
    onFinishEditing: () -> Unit,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
    onAddImage: (Uri?) -> Unit,
    onRetryImageUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    onUseRemoteConflict: () -> Unit,
    onKeepLocalConflict: () -> Unit,
    onBack: () -> Unit,
    onSetDayKey: (dayKey: String?) -> Unit,
) {
    // Dialog visibility is kept local rather than in the UI state. It is handed to editorBody and
    // is cleared here whenever the conflict can no longer be resolved.
    val showConflictDialog = remember { mutableStateOf(false) }
    val hasConflict = state.syncState == NoteSyncState.Conflict
    // A Conflict sync state with a null conflict payload still counts as a conflict, but it cannot
    // be resolved, because the dialog needs the payload.
    val canResolveConflict = hasConflict && state.conflict != null

    // The condition reduces to !canResolveConflict. It closes a dialog that would otherwise stay
    // open after the conflict clears or its data disappears.
    LaunchedEffect(hasConflict, canResolveConflict) {
        if (!hasConflict || !canResolveConflict) {
            setConflictDialogShown(showConflictDialog, false)
        }
    }

    // Changing the note, bumping editorResetVersion or toggling editing throws away the editor and
    // re-seeds it from contentJson and text. Other recompositions keep the in-progress editor.
    val richEditor = remember(
        state.localNoteId,
        state.editorResetVersion,
        state.isEditing,
    ) {
        RichTextEditorState(localEditorContent(state.contentJson, state.text))
    }
    // Restarts whenever the editor instance or editing mode changes. Every change to text,
    // selection or composition is replayed into the rich model, so the block structure follows
    // plain-text edits.
    LaunchedEffect(richEditor, state.isEditing) {
        if (!state.isEditing) return@LaunchedEffect
        snapshotFlow {
            Triple(
                richEditor.field.text.toString(),
                richEditor.field.selection,
                richEditor.field.composition,
            )
        }.collect {
            richEditor.onNativeStateChanged()
        }
    }
    LaunchedEffect(richEditor, state.isEditing) {
        if (!state.isEditing) return@LaunchedEffect
        // Seeded with the initial export so the unchanged starting content is never reported as an
        // edit.
        var exportedContent: BlockContent? = richEditor.export()
        // Export only while no IME composition is in progress.
        snapshotFlow {
            if (richEditor.field.composition == null) richEditor.export() else null
        }.filterNotNull().collect { content ->
            if (content != exportedContent) {
                exportedContent = content
                onRichContentChange(content)
            }
        }
    }

    // Closes over the whole state, so the handler is rebuilt whenever state changes. This keeps
    // the top bar from resolving against stale data.
    val resolveRich = remember(state, hasConflict, onRichContentChange, richEditor) {
        {
            exportIfEditing(
                state,
                hasConflict,
                onRichContentChange,
                richEditor,
            )
        }
    }

    val aiSheetVisible = remember { mutableStateOf(false) }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        topBar = {
            noteEditorTopBar(
                state = state,
                isBusy = hasConflict,
                onPinToggle = onPinnedChange,
                onStartEdit = onStartEditing,
                onCancelEdit = resolveRich,
                onSaveContent = onFinishEditing,
                onBack = onBack,
            )
        },
        bottomBar = {
            noteEditorBody(
                state,
                hasConflict,
                richEditor,
                onAddImage,
            )
        },
    ) { paddingValues ->
        NoteEditorBody(
            state,
            hasConflict,
            canResolveConflict,
            onTitleChange,
            richEditor,
            onRunAi,
            onReplaceTextWithAi,
            onAppendAiToText,
            onUseAiAsTitle,
            onDismissAiSuggestion,
            onAddImage,
            onRetryImageUpload,
            onRemoveImage,
            onSetDayKey,
            onChecklistChange,
            showConflictDialog,
            paddingValues,
        )
    }

    // The sheet is drawn only while its flag is set, the note is being edited and there is no
    // conflict.
    if (isAiSheetShown(aiSheetVisible) && state.isEditing && !hasConflict) {
        val aiSheetContent: @Composable ColumnScope.() -> Unit = {
            NoteEditorSheetContent(
                state,
                onRunAi,
                onReplaceTextWithAi,
                onAppendAiToText,
                onUseAiAsTitle,
                onDismissAiSuggestion,
            )
        }
        // Needs no key because the remembered MutableState stays the same instance across
        // recompositions.
        val aiSheetDismiss = remember { hideAiSheet(aiSheetVisible) }
        ModalBottomSheet(onDismissRequest = aiSheetDismiss, content = aiSheetContent)
    }

    // Read into a local so the null check below smart-casts it for the dialog.
    val conflict = state.conflict
    if (isConflictDialogShown(showConflictDialog) && conflict != null) {
        val currentTitle = state.title
        val currentText = state.text
        val dismiss = remember { dismissConflictDialog(showConflictDialog) }
        // Keyed on the callbacks so that a new callback from the caller replaces the captured one.
        val useRemote = remember(onUseRemoteConflict) { useRemoteConflict(onUseRemoteConflict, showConflictDialog) }
        val keepLocal = remember(onKeepLocalConflict) { keepLocalConflict(onKeepLocalConflict, showConflictDialog) }
        NoteConflictDialog(
            localTitle = currentTitle,
            localText = currentText,
            remote = conflict,
            onDismiss = dismiss,
            onUseRemote = useRemote,
            onKeepLocal = keepLocal,
        )
    }
}

private fun dismissConflictDialog(
    showConflictDialog: MutableState<Boolean>
): () -> Unit = { setConflictDialogShown(showConflictDialog, false) }

/**
 * Runs the caller's resolution first and only then hides the dialog.
 */
private fun useRemoteConflict(
    onUseRemoteConflict: () -> Unit,
    showConflictDialog: MutableState<Boolean>
): () -> Unit = {
    onUseRemoteConflict()
    setConflictDialogShown(showConflictDialog, false)
}

private fun keepLocalConflict(
    onKeepLocalConflict: () -> Unit,
    showConflictDialog: MutableState<Boolean>
): () -> Unit = {
    onKeepLocalConflict()
    setConflictDialogShown(showConflictDialog, false)
}

private fun hideAiSheet(aiSheetVisible: MutableState<Boolean>): () -> Unit = { setAiSheetShown(aiSheetVisible, false) }

/*
 * Builds the note editor's Compose chrome: a top app bar with a title, a back button and
 * pin/edit/save actions, a bottom rich-text formatting toolbar, and a helper that exports the
 * rich-text content for saving. Every piece reads the same NoteEditorUiState and an isBusy flag.
 * While busy, all actions and the toolbar are hidden, and parts meant only for editing appear only
 * when state.isEditing is true. User actions leave through callbacks supplied by the caller, and
 * NoteEditorUiState is never modified here.
 */

/**
 * Reads the current value straight from the given MutableState.
 */
private fun isConflictDialogShown(state: MutableState<Boolean>): Boolean = state.value

private fun setConflictDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * 仍处于编辑态且不忙时，导出富文本内容并交给 `onSaveContent`。
 */
fun exportIfEditing(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onSaveContent: (BlockContent) -> Unit,
    richText: RichTextEditorState,
) {
    // Uses the same gate as the toolbar and the save button, so richText.export() is called only
    // when the editor is shown as editable.
    if (state.isEditing && !isBusy) {
        onSaveContent(richText.export())
    }
}

private fun isAiSheetShown(state: MutableState<Boolean>): Boolean = state.value

private fun setAiSheetShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** 编辑态时在底部显示富文本工具条 */
@Composable
fun noteEditorBody(
    state: NoteEditorUiState,
    isBusy: Boolean,
    richText: RichTextEditorState,
    onAddImage: (Uri) -> Unit,
) {
    // This when has only one branch, so nothing is emitted in view mode or while busy.
    when {
        state.isEditing && !isBusy -> {
            // navigationBarsPadding keeps the toolbar above the system navigation bar, and
            // fillMaxWidth stretches the surface edge to edge.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding(),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Column {
                    HorizontalDivider()
                    RichTextToolbar(
                        editor = richText,
                        onAddImage = onAddImage,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                    )
                    // Adds a fixed 12dp gap below the toolbar, inside the padded surface.
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

/** 顶部栏：标题、返回，以及置顶/编辑/保存按钮 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun noteEditorTopBar(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onPinToggle: (Boolean) -> Unit,
    onStartEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onSaveContent: () -> Unit,
    onBack: () -> Unit,
) {
    // Title, navigation icon and actions are delegated to the composables below, and each receives
    // only the state and callbacks it needs.
    TopAppBar(
        title = {
            dayTitle(state = state)
        },
        navigationIcon = {
            backIcon(onCancelEdit = onCancelEdit, onBack = onBack)
        },
        actions = {
            topBarActions(
                state = state,
                isBusy = isBusy,
                onPinToggle = onPinToggle,
                onStartEdit = onStartEdit,
                onCancelEdit = onCancelEdit,
                onSaveContent = onSaveContent,
            )
        },
    )
}

@Composable
fun dayTitle(state: NoteEditorUiState) = run {
    // A non-null dayKey is shown in both cases; onlyDay only picks which fixed label is used when
    // dayKey is null.
    Text(
        if (state.onlyDay)
            state.dayKey ?: "日记"
        else
            (state.dayKey ?: "记录")
    )
}

@Composable
fun backIcon(onCancelEdit: () -> Unit, onBack: () -> Unit) = run {
    // Before navigating back, the click routes through onBackClick, which first leaves edit mode.
    IconButton(onClick = { onBackClick(onCancelEdit, onBack) }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

/**
 * Always calls onCancelEdit before onBack, even when the editor is not editing.
 */
fun onBackClick(onCancelEdit: () -> Unit, onBack: () -> Unit) {
    onCancelEdit()
    onBack()
}

@Composable
fun RowScope.topBarActions(
    state: NoteEditorUiState,
    isBusy: Boolean,
    onPinToggle: (Boolean) -> Unit,
    onStartEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onSaveContent: () -> Unit,
) {
    // The pin button passes the inverted flag, so when pinned is true the call is
    // onPinToggle(false).
    if (state.canEdit && !isBusy) {
        // 切换置顶状态
        IconButton(onClick = { onPinToggle(!state.pinned) }) {
            Icon(
                if (state.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                contentDescription = null,
            )
        }
    }
    // This requires !isEditing and the save button requires isEditing, so the edit and save
    // buttons are never shown together.
    if (state.canEdit && !state.isEditing && !isBusy) {
        IconButton(onClick = onStartEdit) {
            Icon(Icons.Default.Edit, contentDescription = "编辑")
        }
    }
    if (state.isEditing && !isBusy) {
        // The click runs onCancelEdit first and then onSaveContent, in that order.
        TextButton(onClick = { onCancelEdit(); onSaveContent() }) { Text("保存") }
    }
}

/*
 * Renders the note editor screen's body by picking one layout from the UI state, and fills the AI
 * bottom sheet. NoteEditorBody checks its cases in a fixed priority order: loading, a blocking
 * error, the `hasConflict` flag, `state.isEditing`, and finally a default reading view. Callbacks are
 * passed unchanged to the child composables. `showConflictDialog` is shared state: clicks on the
 * content open the conflict dialog through setConflictDialogShown, and clearPending closes it.
 */

// The pin icon, the body layout of the editor screen (loading, error,
// reading and editing states), and the content of the AI bottom sheet.

@Composable
private fun PinIcon(state: NoteEditorUiState) {
    // A filled pin marks a pinned note and an outlined pin an unpinned one; the content
    // description names the action a tap would perform.
    val icon = if (state.pinned) {
        Icons.Filled.PushPin
    } else {
        Icons.Outlined.PushPin
    }
    Icon(
        imageVector = icon,
        contentDescription = if (state.pinned) "取消置顶" else "置顶"
    )
}

/**
 * Runs `first` and then `second`, always in that order; if `first` throws, `second` never runs.
 */
private fun invokeBoth(first: () -> Unit, second: () -> Unit) {
    first()
    second()
}

@Composable
private fun NoteEditorBody(
    state: NoteEditorUiState,
    hasConflict: Boolean,
    canResolveConflict: Boolean,
    onTitleChange: (String) -> Unit,
    richEditor: RichTextEditorState,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
    onAddImage: (Uri) -> Unit,
    onRetryImageUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    onSetDayKey: (String?) -> Unit,
    onChecklistChange: (String, Boolean) -> Unit,
    showConflictDialog: MutableState<Boolean>,
    contentPadding: PaddingValues
) {
    // Branches are tested top to bottom and the first match wins, so a loading state hides any
    // error, and the `hasConflict` flag takes precedence over `state.isEditing`.
    when {
        state.loading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // The full-screen error appears only when there is no local note id. If an error occurs
        // while `localNoteId` is set, the remaining branches still render the note, with
        // `errorMessage` left non-null.
        state.errorMessage != null && state.localNoteId == null -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = state.errorMessage,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
        hasConflict -> {
            // Keying `remember` on `canResolveConflict` rebuilds the lambda when that value changes;
            // otherwise the click handler would keep the value it captured first. When the body is
            // empty, a click does nothing.
            val onContentClick = remember<() -> Unit>(canResolveConflict) {
                { if (canResolveConflict) setConflictDialogShown(showConflictDialog, true) }
            }
            NoteReadingContent(
                state,
                onContentClick,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding)
            )
        }
        // This branch is reached only when `hasConflict` is false. All editing callbacks are passed
        // positionally, and `onSetDayKey` comes after the modifier, so the argument order must match
        // NoteEditingContent's parameters.
        state.isEditing -> {
            NoteEditingContent(
                state,
                onTitleChange,
                richEditor,
                onRunAi,
                onReplaceTextWithAi,
                onAppendAiToText,
                onUseAiAsTitle,
                onDismissAiSuggestion,
                onAddImage,
                onRetryImageUpload,
                onRemoveImage,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                onSetDayKey
            )
        }
        else -> {
            // Uses the same keyed click handler as the `hasConflict` branch, but this default reading
            // view also receives `onChecklistChange`.
            val onContentClick = remember<() -> Unit>(canResolveConflict) {
                { if (canResolveConflict) setConflictDialogShown(showConflictDialog, true) }
            }
            NoteReadingContent(
                state,
                onContentClick,
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                onChecklistChange
            )
        }
    }
}

/**
 * Passes `false` to setConflictDialogShown on the receiver, the counterpart to the `setConflictDialogShown(..., true)`
 * calls made by the content click handlers.
 */
internal fun MutableState<Boolean>.clearPending() {
    setConflictDialogShown(this, false)
}

@Composable
private fun ColumnScope.NoteEditorSheetContent(
    state: NoteEditorUiState,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The AI fields from `state` and the five callbacks are passed positionally, so their
        // order must match NoteAiToolbar's parameter list.
        NoteAiToolbar(
            state.aiRunning,
            state.aiSuggestion,
            state.aiSuggestionMode,
            state.aiErrorMessage,
            onRunAi,
            onReplaceTextWithAi,
            onAppendAiToText,
            onUseAiAsTitle,
            onDismissAiSuggestion
        )
        // Leaves a fixed 24dp gap below the toolbar at the bottom of the sheet.
        androidx.compose.foundation.layout.Spacer(Modifier.height(24.dp))
    }
}

/*
 * Renders a note as a read-only scrolling column: meta row, an optional inline error, a conflict
 * banner and an archived notice, then the title, images, and either the rich-text body or an
 * empty-body placeholder. Everything is read from one NoteEditorUiState, and only the conflict
 * banner and checklist toggles call back out. The small helpers below close a menu whose open flag
 * lives in a MutableState<Boolean>, optionally running an action after clearing it.
 */

@Composable
private fun NoteReadingContent(
    state: NoteEditorUiState,
    onOpenConflict: () -> Unit,
    modifier: Modifier = Modifier,
    onChecklistChange: ((sourceActionId: String, checked: Boolean) -> Unit)? = null,
) {
    // Computed once and used both to show the banner and to gate checklist toggles.
    val conflict = state.syncState == NoteSyncState.Conflict
    Column(
        modifier =
            modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        EditorMetaRow(state = state)
        // A null or blank message renders nothing, so a whitespace-only error adds no empty gap.
        state.errorMessage?.takeIf { it.isNotBlank() }?.let { msg ->
            Spacer(modifier = Modifier.height(10.dp))
            EditorInlineError(message = msg)
        }
        if (conflict) {
            Spacer(modifier = Modifier.height(12.dp))
            // The banner still shows when syncState is Conflict but state.conflict is null; it
            // then gets canResolve = false.
            ConflictBanner(canResolve = state.conflict != null, onClick = onOpenConflict)
        }
        if (state.remoteStatus == NoteRemoteStatus.Archived) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "已归档 · 取消归档后可继续编辑",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // A blank title falls back to a placeholder string rather than an empty heading.
        Text(
            text = state.title.ifBlank { "无标题" },
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall,
        )
        if (state.images.isNotEmpty()) {
            Spacer(modifier = Modifier.height(20.dp))
            NoteImageReading(images = state.images)
        }
        // The body shows if either source has non-blank content; a null contentJson with blank
        // text takes the placeholder branch.
        if (state.contentJson?.isNotBlank() == true || state.text.isNotBlank()) {
            Spacer(modifier = Modifier.height(18.dp))
            val content =
                remember(state.localNoteId, state.contentJson, state.text) {
                    localEditorContent(state.contentJson, state.text)
                }
            RichTextReadingView(
                content = content,
                // 归档 / 冲突 / 不可编辑时禁用勾选
                onChecklistChange =
                    if (state.canEdit &&
                        !conflict &&
                        state.remoteStatus == NoteRemoteStatus.Active
                    ) {
                        onChecklistChange
                    } else {
                        null
                    },
            )
        } else {
            Text(
                text = "暂无正文",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

private fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun dismissMenu(state: MutableState<Boolean>) {
    setStateValue(state, false)
}

private fun dismissMenuThenInvoke(
    action: () -> Unit,
    state: MutableState<Boolean>,
) {
    // The flag is cleared before the action runs, so the menu is already dismissed even if action
    // throws.
    setStateValue(state, false)
    action()
}

/*
 * Builds the scrollable body of the note editor: a meta row, an optional error, a single-line
 * title field, any attached images, the rich text body and an AI toolbar in a tinted panel. The
 * title lives in a local text field state seeded from the UI state, and edits flow back up through
 * onTitleChange. The body text is held in the caller's RichTextEditorState. All other actions are
 * forwarded as callbacks to child composables, so this function keeps no state beyond the title
 * field.
 */

@Composable
private fun NoteEditingContent(
    state: NoteEditorUiState,
    onTitleChange: (String) -> Unit,
    richEditor: RichTextEditorState,
    onRunAi: (NoteAiMode) -> Unit,
    onReplaceTextWithAi: () -> Unit,
    onAppendAiToText: () -> Unit,
    onUseAiAsTitle: () -> Unit,
    onDismissAiSuggestion: () -> Unit,
    onAddImage: (Uri) -> Unit,
    onRetryImageUpload: (String) -> Unit,
    onRemoveImage: (String) -> Unit,
    modifier: Modifier = Modifier,
    onSetDayKey: (String?) -> Unit,
) {
    // The remembered state takes state.title only on first composition, so later changes to
    // state.title do not overwrite what the user is typing.
    val titleState = rememberTextFieldState(state.title)
    val currentTitle by rememberUpdatedState(state.title)
    // Keyed on titleState, so one collector runs for the life of this field state and is not
    // restarted on recomposition.
    LaunchedEffect(titleState) {
        // snapshotFlow emits the current text at once and again on every edit; collectLatest drops
        // an unfinished callback when newer text arrives.
        snapshotFlow { titleState.text.toString() }.collectLatest { value ->
            if (value == currentTitle) return@collectLatest
            onTitleChange(value)
        }
    }
    Column(
        modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EditorMetaRow(state = state, onSetDayKey = onSetDayKey)
        val ui = state.errorMessage
        // Null, empty and whitespace-only messages all hide the error and its spacer.
        if (!ui.isNullOrBlank()) {
            Spacer(Modifier.height(10.dp))
            EditorInlineError(message = ui)
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        Spacer(Modifier.height(18.dp))
        BasicTextField(
            state = titleState,
            modifier = Modifier.fillMaxWidth(),
            textStyle =
                MaterialTheme.typography.titleLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                ),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            lineLimits = TextFieldLineLimits.SingleLine,
            decorator = {
                Column(Modifier.fillMaxWidth()) {
                    // The placeholder shows only while the field is empty. It is stacked above the
                    // inner field, which the it() call below draws.
                    if (titleState.text.isEmpty()) {
                        Text(
                            "标题",
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    it()
                }
            },
        )
        Spacer(Modifier.height(16.dp))
        // With no images, the strip and its trailing spacer are left out entirely. The add button
        // is hidden here, so onAddImage is only passed through.
        if (state.images.isNotEmpty()) {
            NoteImageEditor(
                images = state.images,
                onAddImage = onAddImage,
                onRetryUpload = onRetryImageUpload,
                onRemoveImage = onRemoveImage,
                showAddButton = false,
            )
            Spacer(Modifier.height(16.dp))
        }
        RichTextEditorField(editor = richEditor)
        Spacer(Modifier.height(16.dp))
        // Wraps the AI toolbar in a rounded panel tinted with onSurface at 3.5% alpha to set it
        // apart from the note body.
        Column(
            Modifier
                .fillMaxWidth()
                .background(
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.035f),
                    RoundedCornerShape(14.dp),
                )
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            NoteAiToolbar(
                aiRunning = state.aiRunning,
                aiSuggestion = state.aiSuggestion,
                aiSuggestionMode = state.aiSuggestionMode,
                aiErrorMessage = state.aiErrorMessage,
                onRunAi = onRunAi,
                onReplaceTextWithAi = onReplaceTextWithAi,
                onAppendAiToText = onAppendAiToText,
                onUseAiAsTitle = onUseAiAsTitle,
                onDismissAiSuggestion = onDismissAiSuggestion,
            )
        }
    }
}

/*
 * Draws two private parts of the note editor: a metadata row and an inline error banner.
 * EditorMetaRow turns NoteEditorUiState into a kind label and a sync-status label. On the right it
 * shows either NotePlacementPicker, which reports a new day key through onSetDayKey, or the day
 * key as plain text. EditorInlineError shows a message on the error-container surface.
 */

@Composable
private fun EditorMetaRow(
    state: NoteEditorUiState,
    onSetDayKey: ((String?) -> Unit)? = null,
) {
    val kind = if (state.onlyDay) "私人日记" else "普通记录"
    // The when has no else branch, so every NoteSyncState case must be listed; a new case needs a
    // label here before this compiles.
    val syncLabel = when (state.syncState) {
        NoteSyncState.LocalOnly -> "仅本地"
        NoteSyncState.Pending -> "待同步"
        NoteSyncState.Syncing -> "同步中"
        NoteSyncState.Synced -> "已同步"
        NoteSyncState.Conflict -> "同步冲突"
        NoteSyncState.Failed -> "同步失败"
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the labels the width left over, so the placement content on the right
        // keeps its natural size.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "$kind ·",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = syncLabel,
                style = MaterialTheme.typography.labelSmall,
                color = if (state.syncState == NoteSyncState.Conflict || state.syncState == NoteSyncState.Failed) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                maxLines = 1,
            )
        }
        // Only regular notes have a placement; editable only while editing with a handler.
        if (!state.onlyDay) {
            val dayKey = state.dayKey
            // A null day key still reaches the picker; outside editing, a null key leaves the
            // right side empty.
            if (state.isEditing && onSetDayKey != null) {
                NotePlacementPicker(state.dayKey, onSetDayKey)
            } else if (dayKey != null) {
                Text(
                    text = dayKey,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun EditorInlineError(message: String) {
    // The small padded surface keeps the message inside the editor layout instead of a dialog.
    Surface(
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/*
 * Renders the note editor's sync-conflict UI: a banner that announces the conflict and a dialog
 * for choosing between the local and remote versions. Both banner branches share
 * ConflictBannerContent and differ only in whether the Surface takes onClick and in their guidance
 * message. The dialog shows the two versions in one column and sends each choice to its own
 * callback.
 */

// Sync conflict banner: clickable only when the conflict can be resolved from here.
@Composable
private fun ConflictBanner(canResolve: Boolean, onClick: () -> Unit) {
    // The clickable Surface overload needs onClick, so an unresolvable conflict uses the plain
    // overload and is display-only.
    if (canResolve) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
            onClick = onClick,
        ) { ConflictBannerContent("可立即比较两个版本并选择结果，也可先返回继续浏览。") }
    } else {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ) { ConflictBannerContent("请返回笔记列表查看冲突详情。") }
    }
}

@Composable
internal fun ConflictBannerContent(message: String) {
    // Shared body for both banner states: a fixed title sits 4dp above the message for that state.
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "发现同步冲突",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(message, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun NoteConflictDialog(
    localTitle: String,
    localText: String,
    remote: NoteConflictUiModel,
    onDismiss: () -> Unit,
    onUseRemote: () -> Unit,
    onKeepLocal: () -> Unit,
) {
    // Dismissing by back or an outside tap calls only onDismiss and leaves the conflict
    // unresolved; keeping local sits in the confirm slot and using remote in the dismiss slot.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("解决同步冲突") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("这条记录在其他设备或云端发生了变化。请选择要保留的版本。")
                ConflictVersionPreview("本机版本", localTitle, localText)
                // The remote heading comes from remoteStatusLabel, so it changes with the remote
                // status while the local heading stays fixed.
                ConflictVersionPreview(remoteStatusLabel(remote.remoteStatus), remote.title, remote.text)
            }
        },
        confirmButton = { TextButton(onClick = onKeepLocal) { Text("保留本机版本") } },
        dismissButton = { TextButton(onClick = onUseRemote) { Text("使用远端版本") } },
    )
}

/*
 * Builds parts of a note sync conflict dialog: a confirm button whose label depends on the remote
 * status, a preview column showing one version's title and body with placeholders when they are
 * blank, and a label for each remote status. Separately, localEditorContent turns the stored local
 * content into a BlockContent for the editor.
 */

@Composable
private fun NoteConflictDialogButton(
    onConfirm: () -> Unit,
    conflictModel: NoteConflictUiModel,
) {
    TextButton(
        onClick = onConfirm,
    ) {
        // Only a Deleted remote status gets the accept-deletion label, while Active and Archived
        // both get the use-remote-version label.
        Text(
            text = if (conflictModel.remoteStatus == NoteRemoteStatus.Deleted) {
                "接受云端删除"
            } else {
                "使用云端版本"
            },
        )
    }
}

@Composable
private fun ConflictVersionPreview(
    label: String,
    title: String,
    text: String,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // ifBlank also swaps in the placeholder for whitespace-only text, and maxLines keeps the
        // preview short.
        Text(
            text = title.ifBlank { "无标题" },
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = text.ifBlank { "暂无正文" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 5,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * This compiles without an else branch only because these three cases cover every NoteRemoteStatus
 * value.
 */
private fun remoteStatusLabel(status: NoteRemoteStatus): String = when (status) {
    NoteRemoteStatus.Active -> "云端版本"
    NoteRemoteStatus.Deleted -> "云端状态 · 已删除"
    NoteRemoteStatus.Archived -> "云端版本 · 已归档"
}

// Falls back to the plain text body when the stored JSON is missing, blank or unreadable.
private fun localEditorContent(contentJson: String?, fallbackText: String): BlockContent {
    return contentJson?.takeIf { it.isNotBlank() }?.let {
        // requireNotNull turns a null parse result into an exception, which runCatching catches
        // along with any other read failure. getOrNull then gives null and the elvis falls back to
        // the plain text.
        runCatching { NoteContentCodec.readModel(requireNotNull(NoteContentCodec.parse(it))) }.getOrNull()
    } ?: NoteContentCodec.readModel(NoteContentCodec.fromPlainText(fallbackText))
}
