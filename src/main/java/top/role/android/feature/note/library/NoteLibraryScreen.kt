/*
 * The note library of one room: a search field, section tabs (recent, pinned, diary, archived) and
 * the matching notes. Each row opens its note and offers pin, archive or restore, and delete; a
 * delete asks for confirmation first. The top bar goes back, starts a new note or opens the note
 * templates.
 */
package top.role.android.feature.note.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material.icons.outlined.ViewQuilt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import top.role.android.core.data.note.sync.NoteLifecycleOperationService
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.repository.LocalNoteRepository

/**
 * Builds the library for one room. The delete confirmation is held here with remember rather than
 * in the view model, so it survives recomposition but is lost when the screen leaves composition
 * or its activity is recreated.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteLibraryScreen(
    roomId: String,
    noteRepository: LocalNoteRepository,
    lifecycleOperationService: NoteLifecycleOperationService,
    onBack: () -> Unit,
    onOpenNote: (String) -> Unit,
    onNewNote: () -> Unit,
    onStartNoteScene: () -> Unit,
) {
    // The view model is keyed per room, for example "note-library:r1", so each room keeps its own
    // search query, section and list.
    val viewModel: NoteLibraryViewModel = viewModel(
        key = "note-library:$roomId",
        factory = NoteLibraryViewModelFactory(roomId, noteRepository, lifecycleOperationService),
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the note waiting for delete confirmation, and null means no dialog. It is passed into
    // the row content so that a row's delete button only sets this value and never deletes
    // directly.
    val pendingDeleteNote = remember { mutableStateOf<LocalNoteEntity?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("全部日记和素材") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    IconButton(onClick = onStartNoteScene) {
                        Icon(imageVector = Icons.Outlined.ViewQuilt, contentDescription = "模板")
                    }
                    IconButton(onClick = onNewNote) {
                        Icon(imageVector = Icons.Filled.Add, contentDescription = "新建")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The field shows uiState.searchQuery and sends each edit to updateSearchQuery. What
            // appears in the field is whatever the view model puts back into searchQuery.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::updateSearchQuery,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("搜索标题或内容") },
                singleLine = true,
            )
            // The tab index is the section's ordinal. This matches a tab's position only because
            // tabs are drawn from entries in enum order; drawing a filtered or reordered list
            // would highlight the wrong tab.
            PrimaryTabRow(selectedTabIndex = uiState.selectedSection.ordinal) {
                NoteLibrarySection.entries.forEach { section ->
                    Tab(
                        selected = section == uiState.selectedSection,
                        onClick = { viewModel.selectSection(section) },
                        text = { Text(section.label()) },
                    )
                }
            }
            // The error line sits between the tabs and the list and has no dismiss action here. It
            // stays as long as errorMessage is non-null.
            uiState.errorMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The branches run in order: the spinner wins while loading, and the empty text shows
            // only after loading ends with no notes.
            Box(modifier = Modifier.fillMaxSize()) {
                val items = uiState.notes
                when {
                    uiState.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    // The empty text depends on the query. A blank query means the section has no
                    // notes yet, and any other query means the search found nothing.
                    items.isEmpty() -> Text(
                        text = if (uiState.searchQuery.isBlank()) "这里还没有记录" else "没有找到相关记录",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The row content is built once per list content pass from the same items
                        // list, the open callback, the view model and the pending-delete holder.
                        // Each item calls it with its LazyItemScope (`this`) and its index.
                        val content = NoteLibraryItemContent(items, onOpenNote, viewModel, pendingDeleteNote)
                        // The key lambda uses localNoteId. A note that moves between positions,
                        // for example after pinning, keeps its own item state.
                        items(
                            count = items.size,
                            key = NoteLibraryItemKey({ it.localNoteId }, items),
                            contentType = NoteLibraryItemContentType(NoteLibraryNullContentType, items),
                        ) { index ->
                            content(this, index)
                        }
                    }
                }
            }
        }
    }

    // Confirm clears pendingDeleteNote before calling deleteNote, so the dialog closes at once.
    // The delete uses the captured note even though the state is already null. Dismissing by
    // tapping outside or by "取消" only clears the state.
    pendingDeleteNote.value?.let { note ->
        AlertDialog(
            onDismissRequest = { pendingDeleteNote.value = null },
            title = { Text("删除记录") },
            text = { Text("确定删除「${note.title.ifBlank { "无标题" }}」？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDeleteNote.value = null
                        viewModel.deleteNote(note)
                    },
                ) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteNote.value = null }) { Text("取消") }
            },
        )
    }
}

/**
 * One note with its title, day and opening text; archived notes offer restore instead of archive.
 */
@Composable
internal fun NoteLibraryRow(
    note: LocalNoteEntity,
    onOpen: () -> Unit,
    onTogglePinned: () -> Unit,
    onArchive: () -> Unit,
    onRestore: () -> Unit,
    onDelete: () -> Unit,
) {
    // Tapping anywhere on the surface opens the note. The icon buttons in the row take their own
    // clicks for pin, archive and delete.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 1.dp,
    ) {
        // The row pads start, top and bottom but not the end, so the last icon button sits at the
        // surface's right edge.
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = note.title.ifBlank { "无标题" },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The day line appears only when dayKey is non-null. onlyDay adds the diary tag
                // but never shows without a dayKey.
                note.dayKey?.let { dayKey ->
                    Text(
                        text = if (note.onlyDay) "$dayKey · 日记" else dayKey,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (note.text.isNotBlank()) {
                    Text(
                        text = note.text,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The filled pin icon marks a pinned note and the outlined one an unpinned note. Both
            // call the same toggle.
            IconButton(onClick = onTogglePinned) {
                Icon(
                    imageVector = if (note.pinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                    contentDescription = if (note.pinned) "取消置顶" else "置顶",
                )
            }
            // Only a status exactly equal to "archived" shows restore. Every other value,
            // including unknown ones, shows archive.
            if (note.status == "archived") {
                IconButton(onClick = onRestore) {
                    Icon(imageVector = Icons.Outlined.Unarchive, contentDescription = "取消归档")
                }
            } else {
                IconButton(onClick = onArchive) {
                    Icon(imageVector = Icons.Outlined.Archive, contentDescription = "归档")
                }
            }
            IconButton(onClick = onDelete) {
                Icon(imageVector = Icons.Outlined.Delete, contentDescription = "删除")
            }
        }
    }
}

/**
 * Maps each section to its tab label. The when has no else branch, so adding a section requires a
 * label here before the code compiles.
 */
private fun NoteLibrarySection.label(): String = when (this) {
    NoteLibrarySection.Recent -> "最近"
    NoteLibrarySection.Pinned -> "置顶"
    NoteLibrarySection.Diary -> "日记"
    NoteLibrarySection.Archived -> "归档"
}
