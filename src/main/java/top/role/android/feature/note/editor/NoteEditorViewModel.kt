/*
 * Drives a note editor screen for one room: it loads or creates a local note, publishes editor
 * state as a StateFlow, and writes drafts back through the local repository. Startup runs load,
 * which picks the note through loadInitialNote and then starts two collectors: one on the note
 * row, merged by applyObservedNote without overwriting an in-progress draft, and one on the note's
 * local images, which rebuilds the image list and fetches missing remote preview URLs. Edits go
 * from the update methods into uiState and a 500 ms debounced saveJob; the pin, date, finish,
 * flush and delete paths cancel that job first and save directly, so no queued write lands after
 * them. currentNote holds the last entity known to be stored, and saves compare the draft against
 * it. AI actions send the current title and text to a remote generator and keep the result as a
 * suggestion that can replace the body, be appended to it, or become the title.
 */
package top.role.android.feature.note.editor

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import top.role.android.core.data.note.NoteImageService
import top.role.android.core.data.note.ai.NoteAiMode
import top.role.android.core.data.note.ai.NoteAiRemoteDataSource
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.entity.LocalNoteImageEntity
import top.role.android.core.database.note.repository.LocalNoteRepository
import top.role.android.core.model.image.NoteImageUploadState
import top.role.android.core.model.note.NoteRemoteStatus
import top.role.android.core.model.note.NoteSyncState
import top.role.android.core.model.note.PersistedNoteConflictSnapshot
import top.role.android.core.model.note.content.BlockContent
import top.role.android.core.model.note.content.NoteContentCodec
import top.role.android.core.model.note.media.NoteMediaCodec

/**
 * The constructor flags pick how the note is found or created, in this priority:
 * initialLocalNoteId, then openAsDayOnly, then createAsDated, then createAsNormal. The day-only
 * and dated paths also need initialDayKey. If none of them apply, the screen ends in an error
 * state.
 */
class NoteEditorViewModel(
    private val localRoomId: String,
    private val localNoteRepository: LocalNoteRepository,
    private val noteImageService: NoteImageService,
    private val noteAiRemoteDataSource: NoteAiRemoteDataSource,
    private val initialLocalNoteId: String? = null,
    private val initialDayKey: String? = null,
    private val openAsDayOnly: Boolean = false,
    private val createAsNormal: Boolean = false,
    private val createAsDated: Boolean = false
) : ViewModel() {

    /**
     * Every change is a copy() of the current value written back, so any field not named in a copy
     * keeps its previous value.
     */
    internal val _uiState = MutableStateFlow(NoteEditorUiState())
    val uiState: StateFlow<NoteEditorUiState> = _uiState.asStateFlow()

    // 当前编辑器实际绑定的本地笔记实体。
    private var currentNote: LocalNoteEntity? = null
    // 防抖保存任务；每次用户继续打字都会重新排队。
    private var saveJob: Job? = null
    // 当前笔记的观察任务及其笔记 ID。
    private var observeNoteJob: Job? = null
    private var observedLocalNoteId: String? = null

    /**
     * encodeDefaults writes default-valued fields and explicitNulls=false drops null properties.
     * This keeps the encoding of equal BlockContent values identical, which the no-op checks in
     * updateRichContent and setChecklistChecked compare against.
     */
    private val richContentJson = Json {
        encodeDefaults = true
        explicitNulls = false
    }
    /**
     * Runs checklist toggles one at a time. Each toggle then reads the note only after the
     * previous toggle's write, so two quick taps cannot both start from the same stored content.
     */
    private val checklistWriteMutex = Mutex()

    /**
     * Holds the latest emission of the image observer. updateImageUiState merges it with the media
     * references from currentNote.
     */
    internal var currentImageEntities: List<LocalNoteImageEntity> = emptyList()
    /**
     * Maps imageId to a resolved preview URL. Entries are only added, on a successful lookup, so
     * an id that resolves once is never requested again while this view model lives.
     */
    private val remotePreviewUrls = mutableMapOf<String, String>()
    /**
     * Holds the ids whose preview request is in flight, so repeated refreshes do not launch
     * duplicate requests for the same image.
     */
    private val resolvingPreviewImageIds = mutableSetOf<String>()

    var aiSuggestionMode: NoteAiMode? = null
        private set
    /**
     * Epoch milliseconds of the last AI request that actually started. The initial 0 lets the
     * first run through the one-second throttle.
     */
    private var lastAiRunAt = 0L

    private var observeImagesJob: Job? = null
    private var observedImageNoteId: String? = null

    init {
        load()
    }

    /**
     * Runs once from init. A missing note or a note from another room leaves loading false with
     * an error message and starts no observers.
     */
    private fun load() {
        viewModelScope.launch {
            try {
                val initialNote = loadInitialNote()
                val note = initialNote.note
                if (note == null) {
                    _uiState.value = _uiState.value.copy(loading = false, errorMessage = "记录不存在")
                    return@launch
                }
                // A note ID that belongs to a different room is refused here, so it cannot be
                // edited from this screen.
                if (note.localRoomId != localRoomId) {
                    _uiState.value = _uiState.value.copy(loading = false, errorMessage = "当前记录不属于当前空间")
                    return@launch
                }

                currentNote = note
                val noteUi = NoteEditorUiState.fromNote(note)
                // 新建空记录进入时默认直接编辑；普通笔记默认只读。
                _uiState.value = noteUi.copy(
                    mode = if (initialNote.startEditing && noteUi.canEdit) NoteEditorMode.Editing else NoteEditorMode.Reading
                )
                // Builds the image list from the note's media refs straight away, before the image
                // observer delivers its first list.
                refreshImages()
                observeCurrentNote(note.localNoteId)
                observeCurrentNoteImages(note.localNoteId)
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so that clearing the view model stops this coroutine
                // quietly instead of showing an error.
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    errorMessage = throwable.message ?: "读取记录失败"
                )
            }
        }
    }

    private data class InitialNoteResult(
        val note: LocalNoteEntity?,
        val startEditing: Boolean
    )

    /**
     * Example: if both initialLocalNoteId and openAsDayOnly are set, the note is opened by ID in
     * reading mode. If createAsDated is set with no initialDayKey, control falls through to
     * createAsNormal.
     */
    private suspend fun loadInitialNote(): InitialNoteResult {
        if (initialLocalNoteId != null) {
            return InitialNoteResult(
                note = localNoteRepository.findNote(localRoomId, initialLocalNoteId),
                startEditing = false
            )
        }
        if (openAsDayOnly && initialDayKey != null) {
            // An existing day-only note is returned as found. Only when none exists is one fetched
            // or created through getOrCreateDayOnlyNote, and the editor then opens in editing
            // mode.
            localNoteRepository.findDayOnlyNote(localRoomId, initialDayKey)?.let { note ->
                // 已存在仅日期事件不应立刻认为是新建，默认仍进入阅读态。
                return InitialNoteResult(note = note, startEditing = false)
            }
            return InitialNoteResult(
                note = localNoteRepository.getOrCreateDayOnlyNote(localRoomId, initialDayKey),
                startEditing = true
            )
        }
        if (createAsDated && initialDayKey != null) {
            return InitialNoteResult(
                note = localNoteRepository.createDatedNote(localRoomId, initialDayKey),
                startEditing = true
            )
        }
        if (createAsNormal) {
            return InitialNoteResult(
                note = localNoteRepository.createNormalNote(localRoomId),
                startEditing = true
            )
        }
        /**
         * A null note makes load report that the record does not exist.
         */
        return InitialNoteResult(note = null, startEditing = false)
    }

    private fun observeCurrentNote(localNoteId: String) {
        // Calling this again for the same note while its collector is active does nothing. A
        // different ID cancels the old collector before the new one starts.
        if (observedLocalNoteId == localNoteId && observeNoteJob?.isActive == true) return
        observeNoteJob?.cancel()
        observedLocalNoteId = localNoteId
        // 数据库中的当前笔记变化后，编辑页实时收到快照。
        observeNoteJob = viewModelScope.launch {
            // Null emissions are ignored, so a row that disappears leaves the screen showing its
            // last state.
            localNoteRepository.observeNote(localRoomId, localNoteId).collectLatest { note ->
                if (note != null) applyObservedNote(note)
            }
        }
    }

    internal fun applyObservedNote(note: LocalNoteEntity) {
        if (note.localRoomId != localRoomId) return
        val previousUi = _uiState.value
        // This is computed before currentNote is replaced, because refreshImages reads the media
        // refs from currentNote.
        val mediaChanged = currentNote?.mediaJson != note.mediaJson
        currentNote = note
        val refreshedState = NoteEditorUiState.fromNote(note).copy(
            conflict = decodeConflict(note)?.let { remote ->
                NoteConflictUiModel(
                    title = remote.title,
                    text = remote.text,
                    dayKey = remote.dayKey,
                    onlyDay = remote.onlyDay,
                    pinned = remote.pinned,
                    remoteStatus = remote.parsedRemoteStatus,
                    version = remote.version,
                    updatedAt = remote.updatedAt,
                )
            }
        )
        // 保持输入期间的编辑态、未保存草稿和 AI 建议；不打断用户正在排队的保存任务。
        _uiState.value = if (previousUi.isEditing) {
            refreshedState.copy(
                contentJson = previousUi.contentJson,
                editorResetVersion = previousUi.editorResetVersion,
                title = previousUi.title,
                text = previousUi.text,
                aiRunning = previousUi.aiRunning,
                aiSuggestion = previousUi.aiSuggestion,
                aiSuggestionMode = previousUi.aiSuggestionMode,
                aiErrorMessage = previousUi.aiErrorMessage,
                errorMessage = previousUi.errorMessage,
                mode = NoteEditorMode.Editing,
                images = previousUi.images
            )
        } else {
            // In reading mode the note's lastSyncError replaces any earlier error message. Images
            // are carried over in both branches, because only updateImageUiState rebuilds that
            // list.
            refreshedState.copy(
                mode = NoteEditorMode.Reading,
                errorMessage = note.lastSyncError,
                images = previousUi.images
            )
        }
        // Runs after uiState is replaced, so the rebuilt image list is written on top of the
        // refreshed state.
        if (mediaChanged) refreshImages()
    }

    /** 从只读态显式进入编辑态；禁止编辑或已经编辑时不改变状态。 */
    fun startEditing() {
        val state = _uiState.value
        if (!state.canEdit || state.mode == NoteEditorMode.Editing) return
        _uiState.value = state.copy(mode = NoteEditorMode.Editing)
    }

    /** 成功保存当前草稿后回到只读态；空内容保持编辑态以便用户补充。 */
    fun finishEditing() {
        val state = _uiState.value
        if (!state.isEditing) return
        // An empty draft stays in editing mode with a message instead of being saved and closed.
        if (state.isContentEmpty) {
            _uiState.value = state.copy(errorMessage = "标题、正文和图片不能同时为空")
            return
        }
        // Cancelling the debounced job keeps it from writing the same draft in parallel with the
        // save below.
        saveJob?.cancel()
        saveJob = null
        viewModelScope.launch {
            // A null result means there was no current note or the save failed, and in that case
            // saveCurrentContent has already set the error. The editor then stays in editing mode.
            val saved = saveCurrentContent() ?: return@launch
            currentNote = saved
            _uiState.value = _uiState.value.copy(mode = NoteEditorMode.Reading)
        }
    }

    fun updateTitle(value: String) {
        if (!isEditingCurrentNote()) return
        // An unchanged value returns early, so it does not restart the debounce timer.
        if (_uiState.value.title == value) return
        _uiState.value = _uiState.value.copy(title = value)
        scheduleSave()
    }

    fun updateText(value: String) {
        if (!isEditingCurrentNote()) return
        if (_uiState.value.text == value) return
        // The JSON is built only from the plain text, so any rich structure in the earlier draft
        // is replaced by plain-text blocks. Bumping editorResetVersion tells the editor to reload
        // its content.
        val json = NoteContentCodec.stringify(NoteContentCodec.fromPlainText(value))
        // 纯文本写入同时生成 rich content，并提升 editorResetVersion 让编辑器同步到新草稿。
        _uiState.value = _uiState.value.copy(
            text = value,
            contentJson = json,
            editorResetVersion = _uiState.value.editorResetVersion + 1
        )
        scheduleSave()
    }

    fun updateRichContent(content: BlockContent) {
        if (!isEditingCurrentNote()) return
        // Only version 1 is accepted. Any other version throws to the caller before uiState
        // changes.
        require(content.v == 1) { "UNSUPPORTED_BLOCK_CONTENT_VERSION" }
        val contentElement = richContentJson.encodeToJsonElement(BlockContent.serializer(), content)
        val json = NoteContentCodec.stringify(contentElement)
        // 正文文本由同一份结构提取。
        val text = NoteContentCodec.extractText(contentElement)
        // Equal encodings mean the editor echoed what it already holds. editorResetVersion is not
        // bumped here, because this change came from the editor itself.
        if (_uiState.value.contentJson == json && _uiState.value.text == text) return
        _uiState.value = _uiState.value.copy(text = text, contentJson = json)
        scheduleSave()
    }

    fun setChecklistChecked(lineId: String, checked: Boolean) {
        viewModelScope.launch {
            checklistWriteMutex.withLock {
                try {
                    // Works only in reading mode on an editable note. While editing, the draft in
                    // uiState is what gets saved, so a direct repository write here would diverge
                    // from it.
                    if (!_uiState.value.canEdit || _uiState.value.isEditing) return@withLock
                    val cached = currentNote ?: return@withLock
                    val note = localNoteRepository.findNote(localRoomId, cached.localNoteId) ?: return@withLock
                    // The note is re-read from the repository rather than from uiState. Missing or
                    // blank JSON makes this a no-op. If parse returns null, requireNotNull throws,
                    // and the catch below shows that as the error message.
                    val content = NoteContentCodec.readModel(requireNotNull(NoteContentCodec.parse(note.contentJson?.takeIf { it.isNotBlank() } ?: return@withLock)))
                    if (content.v != 1) return@withLock
                    val target = content.lines.firstOrNull { it.id == lineId } ?: return@withLock
                    // Only checkbox lines are toggled, and a line already in the requested state
                    // causes no write.
                    if (target.list?.type != "checkbox" || target.list?.checked == checked) return@withLock
                    val lines = content.lines.map { line ->
                        if (line.id != lineId) line
                        else line.copy(list = line.list?.copy(checked = checked))
                    }
                    val updatedContent = content.copy(lines = lines)
                    val updatedElement = richContentJson.encodeToJsonElement(BlockContent.serializer(), updatedContent)
                    // The title stays as stored. Text and contentJson are both re-derived from the
                    // updated structure, the same way updateRichContent derives them.
                    val updated = localNoteRepository.updateRichContent(
                        note = note,
                        title = note.title,
                        text = NoteContentCodec.extractText(updatedElement),
                        contentJson = NoteContentCodec.stringify(updatedElement)
                    )
                    currentNote = updated
                    // The mode is checked again after the suspending write, because the user may
                    // have started editing meanwhile, and their draft must not be overwritten.
                    if (!_uiState.value.isEditing) {
                        _uiState.value = NoteEditorUiState.fromNote(updated).copy(
                            mode = NoteEditorMode.Reading,
                            images = _uiState.value.images
                        )
                    }
                } catch (throwable: CancellationException) {
                    throw throwable
                } catch (throwable: Exception) {
                    _uiState.value = _uiState.value.copy(
                        errorMessage = throwable.message ?: "更新待办状态失败"
                    )
                }
            }
        }
    }

    fun setPinned(value: Boolean) {
        if (!_uiState.value.canEdit) return
        if (_uiState.value.pinned == value) return
        _uiState.value = _uiState.value.copy(pinned = value)
        // The pinned flag in uiState changes before the write. The draft is saved first so
        // setPinned works from the latest stored entity; when not editing, saveCurrentContent
        // returns currentNote without writing.
        viewModelScope.launch {
            try {
                saveJob?.cancel()
                saveJob = null
                val note = saveCurrentContent() ?: run {
                    _uiState.value = _uiState.value.copy(pinned = currentNote?.pinned ?: !value)
                    return@launch
                }
                val updated = localNoteRepository.setPinned(note, value)
                currentNote = updated
                _uiState.value = _uiState.value.copy(pinned = updated.pinned)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    pinned = currentNote?.pinned ?: !value,
                    errorMessage = throwable.message ?: "更新置顶状态失败"
                )
            }
        }
    }

    fun setDayKey(dayKey: String?) {
        val state = _uiState.value
        // 仅日期记录不允许修改关联日期。
        if (!state.canEdit || !state.isEditing || state.onlyDay) return
        if (state.dayKey == dayKey) return
        saveJob?.cancel()
        saveJob = null
        viewModelScope.launch {
            try {
                // This local shadows the property, which is why the property is assigned through
                // this@NoteEditorViewModel below.
                val currentNote = saveCurrentContent() ?: return@launch
                val updated = localNoteRepository.setPlacement(
                    note = currentNote,
                    dayKey = dayKey,
                    onlyDay = false
                )
                this@NoteEditorViewModel.currentNote = updated
                _uiState.value = _uiState.value.copy(dayKey = updated.dayKey)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "关联日期失败"
                )
            }
        }
    }

    /**
     * Each call restarts the timer. Example: keystrokes at 0, 200 and 400 ms each cancel the job
     * before them, so one save runs at about 900 ms.
     */
    private fun scheduleSave() {
        if (!isEditingCurrentNote()) return
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            delay(500.milliseconds)
            saveCurrentContent()
        }
    }

    /**
     * Returns the stored entity after the call, or null when there is no current note or the write
     * fails. It does not write when not editing or when the draft equals the stored note.
     */
    private suspend fun saveCurrentContent(): LocalNoteEntity? {
        val note = currentNote ?: return null
        if (!isEditingCurrentNote()) return note
        val state = _uiState.value
        if (note.title == state.title && note.text == state.text && note.contentJson == state.contentJson) return note

        return try {
            val json = state.contentJson
                ?: NoteContentCodec.stringify(NoteContentCodec.fromPlainText(state.text))
            val updated = localNoteRepository.updateRichContent(
                note = note,
                title = state.title,
                text = state.text,
                contentJson = json
            )
            currentNote = updated
            // 保存期间草稿未再变化时才采用数据库返回的 contentJson。
            _uiState.value = _uiState.value.copy(
                contentJson = if (_uiState.value.text == state.text && _uiState.value.contentJson == state.contentJson) updated.contentJson else _uiState.value.contentJson
            )
            updated
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            _uiState.value = _uiState.value.copy(
                errorMessage = throwable.message ?: "保存记录失败"
            )
            null
        }
    }

    /**
     * Fire-and-forget version of flush for callers that cannot suspend.
     */
    fun saveNow() {
        if (!isEditingCurrentNote()) return
        saveJob?.cancel()
        saveJob = null
        viewModelScope.launch { saveCurrentContent() }
    }

    /** 取消排队中的防抖保存，并在编辑态下立即保存当前草稿。 */
    suspend fun flush() {
        saveJob?.cancel()
        saveJob = null
        if (!isEditingCurrentNote()) return
        saveCurrentContent()
    }

    fun deleteNote(onDeleted: () -> Unit) {
        viewModelScope.launch {
            try {
                // 删除前先拦截未完成保存，避免删除后立刻被旧任务写回空白记录。
                saveJob?.cancel()
                saveJob = null
                val note = currentNote ?: return@launch
                noteImageService.removeAllImagesForNote(localRoomId, note.localNoteId)
                localNoteRepository.deleteLocal(note)
                currentNote = null
                onDeleted()
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "删除记录失败"
                )
            }
        }
    }

    /**
     * Flushes any pending edits first, then discards the note entirely if it is still empty
     * (blank title and text, no media, no images) and has never been linked to a remote
     * (remoteNoteId, pendingSnapshotJson and submittedRevision are null and syncState is
     * LocalOnly). A linked note is always kept, even if the user later cleared its content.
     */
    suspend fun flushAndCleanup() {
        saveJob?.cancel()
        saveJob = null
        // Nothing is flushed or cleaned up unless the editor is in editing mode.
        if (!isEditingCurrentNote()) return

        // A failed save returns null here, so the note is kept.
        val note = saveCurrentContent() ?: return
        val remoteLinked = note.remoteNoteId != null ||
            note.pendingSnapshotJson != null ||
            note.submittedRevision != null ||
            note.syncState != NoteSyncState.LocalOnly.rawValue

        if (remoteLinked || !isEmptyNote(note)) return

        noteImageService.removeAllImagesForNote(localRoomId, note.localNoteId)
        localNoteRepository.deleteLocal(note)
        currentNote = null
    }

    /** A note is empty when it has no title, text, media or local images. */
    private suspend fun isEmptyNote(note: LocalNoteEntity): Boolean {
        // Whitespace-only title and text count as empty.
        if (note.title.isNotBlank() || note.text.isNotBlank()) return false
        if (NoteMediaCodec.readModel(note.mediaJson).isNotEmpty()) return false
        // The image service is asked directly rather than currentImageEntities, so the check sees
        // stored images even if the observer has not emitted yet.
        return noteImageService.listImages(localRoomId, note.localNoteId).isEmpty()
    }


    private fun isEditingCurrentNote(): Boolean = _uiState.value.isEditing

    /**
     * A debounced save that is still pending is dropped here, not written. Callers that need it
     * saved call flush or flushAndCleanup first.
     */
    override fun onCleared() {
        saveJob?.cancel()
        observeNoteJob?.cancel()
        observeImagesJob?.cancel()
        super.onCleared()
    }

    private fun observeCurrentNoteImages(localNoteId: String) {
        // Same idempotent restart rule as observeCurrentNote, with its own job and ID.
        if (observedImageNoteId == localNoteId && observeImagesJob?.isActive == true) return

        observeImagesJob?.cancel()
        observedImageNoteId = localNoteId
        observeImagesJob = viewModelScope.launch {
            noteImageService.observeImages(localRoomId, localNoteId).collectLatest { images ->
                currentImageEntities = images
                updateImageUiState()
                resolveMissingRemotePreviews()
            }
        }
    }

    internal fun refreshImages() {
        updateImageUiState()
        resolveMissingRemotePreviews()
    }

    private fun updateImageUiState() {
        // Media images come first, in media order, followed by local entries. Example: media refs
        // [a, b] and local images with imageId a, null and c show as media:a:0, media:b:1, the
        // null entry, then c.
        val refs = NoteMediaCodec.extractImages(currentNote?.mediaJson)
        val refIds = refs.map { it.imageId }.toSet()
        val mediaImages = refs.mapIndexed { index, ref ->
            NoteEditorImageUi(
                localImageKey = "media:${ref.imageId}:$index",
                imageId = ref.imageId,
                displayUrl = remotePreviewUrls[ref.imageId],
                uploadState = NoteImageUploadState.Uploaded.rawValue,
                uploadError = null
            )
        }
        val localImages = currentImageEntities
            // 已出现在 media 中的图片不再重复显示本地条目。
            .filter { image -> image.imageId == null || image.imageId !in refIds }
            .map { image -> image.toEditorImageUi() }
        _uiState.value = _uiState.value.copy(images = mediaImages + localImages)
    }

    private fun LocalNoteImageEntity.toEditorImageUi(): NoteEditorImageUi {
        // A local file path wins over a remote preview URL. A blank path or blank imageId gives no
        // URL from that source.
        val localUri = localPath.takeIf { it.isNotBlank() }?.let { path ->
            Uri.fromFile(File(path)).toString()
        }
        val remoteUrl = imageId?.takeIf { it.isNotBlank() }?.let { remotePreviewUrls[it] }
        return NoteEditorImageUi(
            localImageKey = localImageId,
            imageId = imageId,
            displayUrl = localUri ?: remoteUrl,
            uploadState = (NoteImageUploadState.fromRaw(uploadState)
                ?: NoteImageUploadState.Failed).rawValue,
            uploadError = uploadError
        )
    }

    private fun resolveMissingRemotePreviews() {
        // 只为没有可显示地址的远端图片请求预览地址。
        _uiState.value.images
            .filter { it.displayUrl.isNullOrBlank() }
            .mapNotNull { it.imageId?.takeIf(String::isNotBlank) }
            .distinct()
            .filterNot { it in remotePreviewUrls }
            .filterNot { it in resolvingPreviewImageIds }
            .forEach { imageId ->
                resolvingPreviewImageIds += imageId
                viewModelScope.launch {
                    try {
                        val preview = noteImageService.getPreview(imageId)
                        // The result is stored only when it matches the requested id and has a
                        // URL. Otherwise the id stays unresolved, and because the finally block
                        // clears its in-flight mark, a later refresh asks for it again; failures
                        // behave the same way.
                        if (preview.imageId == imageId && preview.url.isNotBlank()) {
                            remotePreviewUrls[imageId] = preview.url
                        }
                    } catch (throwable: CancellationException) {
                        throw throwable
                    } catch (throwable: Exception) {
                        Log.w("NoteImage", "Resolve preview failed: $imageId", throwable)
                    } finally {
                        resolvingPreviewImageIds -= imageId
                        // The list is rebuilt whether or not the lookup worked, so a resolved URL
                        // reaches the UI.
                        updateImageUiState()
                    }
                }
            }
    }

    fun addImage(sourceUri: Uri) {
        if (!_uiState.value.canEdit) return
        // The note is captured before the launch. The new image appears through the image
        // observer, not through this method.
        val note = currentNote ?: return
        viewModelScope.launch {
            try {
                noteImageService.addImage(localRoomId, note.localNoteId, sourceUri)
                _uiState.value = _uiState.value.copy(errorMessage = null)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "添加图片失败"
                )
            }
        }
    }

    fun retryImageUpload(localImageId: String) {
        viewModelScope.launch {
            try {
                // No editability check is made here. A failure only sets the error message.
                noteImageService.retryUpload(localRoomId, localImageId)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "图片上传失败"
                )
            }
        }
    }

    fun removeImage(localImageId: String) {
        if (!_uiState.value.canEdit) return
        // IDs starting with media: are keys built in updateImageUiState and have no local image
        // entry to remove.
        if (localImageId.startsWith("media:")) {
            // 来自 media 的图片不能在这里删除。
            return
        }
        if (!_uiState.value.canEdit) return
        viewModelScope.launch {
            try {
                noteImageService.removeImage(localRoomId, localImageId)
                _uiState.value = _uiState.value.copy(errorMessage = null)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "删除图片失败"
                )
            }
        }
    }

    fun runAi(mode: NoteAiMode) {
        val state = _uiState.value
        // AI runs only while editing an editable note, with one request at a time.
        if (!state.isEditing || !state.canEdit || state.aiRunning) return

        val now = System.currentTimeMillis()
        // Throttle: a call less than one second after the last started run is ignored. Example:
        // last run at 10_000 and now 10_500 gives 500 < 1_000, so the call returns.
        if (now - lastAiRunAt < 1_000L) return

        // The title and text are trimmed, empty parts are dropped, and the rest joined by a blank
        // line, e.g. "Title\n\nBody", or only "Body" when the title is empty.
        val input = listOf(state.title.trim(), state.text.trim()).filter { it.isNotEmpty() }.joinToString("\n\n")
        if (input.isBlank()) {
            _uiState.value = state.copy(aiSuggestion = null, aiSuggestionMode = null, aiErrorMessage = "请先输入一些内容")
            return
        }

        if (now - lastAiRunAt < 1_000L) return
        // The timestamp is recorded only once a request really starts, so rejecting blank input
        // does not start the throttle.
        lastAiRunAt = now
        _uiState.value = state.copy(
            aiRunning = true,
            aiSuggestion = null,
            aiSuggestionMode = null,
            aiErrorMessage = null
        )
        viewModelScope.launch {
            // runCatching turns every failure into onFailure. aiRunning is cleared on every path
            // below.
            runCatching { noteAiRemoteDataSource.generate(input, mode) }
                .onSuccess { response ->
                    val output = response.output.orEmpty().trim()
                    if (output.isBlank()) {
                        _uiState.value = _uiState.value.copy(
                            aiRunning = false,
                            aiErrorMessage = "AI 没有返回内容"
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            aiRunning = false,
                            aiSuggestion = output,
                            aiSuggestionMode = mode,
                            aiErrorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        aiRunning = false,
                        aiSuggestion = null,
                        aiSuggestionMode = null,
                        aiErrorMessage = throwable.message?.takeIf { it.isNotBlank() } ?: "AI 处理失败"
                    )
                }
        }
    }

    fun replaceTextWithAiSuggestion() {
        val suggestion = _uiState.value.aiSuggestion?.takeIf { it.isNotBlank() } ?: return
        if (_uiState.value.aiSuggestionMode == NoteAiMode.Title) return
        // Goes through updateText, so the text is applied only while editing, is debounce-saved,
        // and bumps editorResetVersion so the editor reloads.
        updateText(suggestion)
        clearAiSuggestion()
    }

    fun appendAiSuggestionToText() {
        val suggestion = _uiState.value.aiSuggestion?.takeIf { it.isNotBlank() } ?: return
        if (_uiState.value.aiSuggestionMode == NoteAiMode.Title) return
        val current = _uiState.value.text.trimEnd()
        // Trailing whitespace is trimmed before appending. Example: "abc  " becomes "abc\n\n"
        // followed by the suggestion; a blank body takes the suggestion alone.
        updateText(if (current.isBlank()) suggestion else "$current\n\n$suggestion")
        clearAiSuggestion()
    }

    fun useAiSuggestionAsTitle() {
        val suggestion = _uiState.value.aiSuggestion?.takeIf { it.isNotBlank() } ?: return
        if (_uiState.value.aiSuggestionMode != NoteAiMode.Title) return
        // Only suggestions from Title mode can be used as the title. updateTitle applies it only
        // while editing and then schedules a save.
        updateTitle(suggestion)
        clearAiSuggestion()
    }

    /**
     * Clears the suggestion, its mode and the AI error, but leaves aiRunning unchanged.
     */
    fun clearAiSuggestion() {
        _uiState.value = _uiState.value.copy(
            aiSuggestion = null,
            aiSuggestionMode = null,
            aiErrorMessage = null
        )
    }

    fun resolveConflictUsingRemote(onDeleted: () -> Unit) {
        viewModelScope.launch {
            try {
                val note = currentNote ?: return@launch
                val remote = decodeConflict(note) ?: return@launch
                val resolved = localNoteRepository.resolveConflictUsingRemote(
                    localRoomId = localRoomId,
                    localNoteId = note.localNoteId,
                    remote = note.copy(
                        remoteNoteId = remote.noteId,
                        dayKey = remote.dayKey,
                        onlyDay = remote.onlyDay,
                        title = remote.title,
                        text = remote.text,
                        contentJson = remote.content?.let(NoteContentCodec::stringify),
                        pinned = remote.pinned,
                        status = remote.remoteStatus,
                        remoteVersion = remote.version,
                        remoteUpdatedAt = remote.updatedAt,
                    ),
                )
                if (resolved.status == NoteRemoteStatus.Deleted.rawValue) onDeleted()
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "解决冲突失败"
                )
            }
        }
    }

    fun resolveConflictKeepingLocal() {
        viewModelScope.launch {
            try {
                val note = currentNote ?: return@launch
                localNoteRepository.resolveConflictKeepingLocal(localRoomId, note.localNoteId)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = throwable.message ?: "解决冲突失败"
                )
            }
        }
    }

    /** The server copy that markConflict stored beside a note in conflict, or null. */
    private fun decodeConflict(note: LocalNoteEntity): PersistedNoteConflictSnapshot? =
        note.conflictSnapshotJson?.takeIf { it.isNotBlank() }?.let {
            richContentJson.decodeFromString(PersistedNoteConflictSnapshot.serializer(), it)
        }
}
