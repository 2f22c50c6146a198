/*
 * Lists the notes left in the guest room so the signed-in user can claim them into the active
 * room one by one. A claim that meets an existing diary of the same day opens a dialog asking
 * which of the two diaries to downgrade. Errors and success texts from the view model show above
 * the list until dismissed; "暂不认领" leaves the screen.
 */
package top.role.android.feature.note.adoption

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import top.role.android.core.database.note.entity.LocalNoteEntity
import top.role.android.core.database.note.repository.LocalNoteRepository

/**
 * Builds the claim screen for one guest room and one target room. The back arrow and the decline
 * button both call onDone directly, so leaving the screen never goes through the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteAdoptionScreen(
    guestRoomId: String,
    activeLocalRoomId: String,
    localNoteRepository: LocalNoteRepository,
    onDone: () -> Unit,
) {
    // The key holds both ids, for example "note-adoption:g1:r1", so a different guest or target
    // room gets a new view model from the factory instead of the one built for the previous pair.
    // The factory treats guestRoomId as the source and activeLocalRoomId as targetRoomId.
    val viewModel: NoteAdoptionViewModel = viewModel(
        key = "note-adoption:$guestRoomId:$activeLocalRoomId",
        factory = NoteAdoptionViewModelFactory(
            guestRoomId = guestRoomId,
            targetRoomId = activeLocalRoomId,
            repository = localNoteRepository,
        ),
    )
    // The State object is kept as well as its value because each list row receives `state` and can
    // read the latest claim state from it. uiState is the snapshot this recomposition draws from;
    // collection pauses while the lifecycle is below STARTED.
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState = state.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("认领访客记录") },
                navigationIcon = {
                    IconButton(onClick = onDone, content = ComposableSingletonsNoteAdoptionScreen.backIcon)
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Error and success texts both dismiss through clearFeedback. If the state holds both
            // at once, both lines show.
            uiState.errorMessage?.let { message ->
                AdoptionMessage(text = message, isError = true, onDismiss = viewModel::clearFeedback)
            }
            uiState.successMessage?.let { message ->
                AdoptionMessage(text = message, isError = false, onDismiss = viewModel::clearFeedback)
            }
            // The counter appears only once claimedCount is above zero, so nothing shows before
            // the first claim.
            if (uiState.claimedCount > 0) {
                Text(
                    text = "已认领 ${uiState.claimedCount} 条记录",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // weight(1f) gives the list all the height left between the messages and the decline
            // button. This keeps the button at the bottom however many notes there are.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The branches run in order, so loading wins over isEmpty. While loading, the
                // spinner shows even if the list is empty.
                when {
                    uiState.loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    uiState.isEmpty -> Text(
                        text = "没有待认领的访客记录",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    else -> {
                        // The list is read into one local so that count, keys, content types and
                        // row content all come from the same list in this composition.
                        val notes = uiState.notes
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The key lambda casts each entry to LocalNoteEntity and uses its
                            // localNoteId. A stable key keeps each row's state with its note when
                            // an earlier note leaves the list after a claim.
                            items(
                                count = notes.size,
                                key = NoteAdoptionItemKeys({ (it as LocalNoteEntity).localNoteId }, notes),
                                contentType = NoteAdoptionItemContentTypes(NoteAdoptionNullContentType, notes),
                            ) { index ->
                                with(NoteAdoptionItemContent(notes, viewModel, state)) { Item(index) }
                            }
                        }
                    }
                }
            }
            // The decline button is disabled while isClaiming is true. The top bar's back arrow
            // has no such check.
            OutlinedButton(
                onClick = onDone,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                enabled = !uiState.isClaiming,
                content = ComposableSingletonsNoteAdoptionScreen.declineLabel,
            )
        }
    }

    // The dialog is drawn whenever dayConflict is non-null. It stays open until the view model
    // sets that field back to null.
    uiState.dayConflict?.let { conflict ->
        AlertDialog(
            onDismissRequest = viewModel::cancelDayConflict,
            title = ComposableSingletonsNoteAdoptionScreen.sameDayDiaryTitle,
            text = {
                Text("${conflict.guestNote.dayKey.orEmpty()} 已有日记「${conflict.targetNote.title.ifBlank { "无标题" }}」，请选择要降级为普通记录的一条。")
            },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // Both buttons call confirmDayConflict with only an id. This one passes the
                    // guest note's id and the next passes the existing note's id, so the id alone
                    // decides which diary is downgraded. Both buttons are disabled while
                    // isClaiming is true.
                    TextButton(
                        onClick = { viewModel.confirmDayConflict(conflict.guestNote.localNoteId) },
                        enabled = !uiState.isClaiming,
                        content = ComposableSingletonsNoteAdoptionScreen.downgradeGuestNoteLabel,
                    )
                    TextButton(
                        onClick = { viewModel.confirmDayConflict(conflict.targetNote.localNoteId) },
                        enabled = !uiState.isClaiming,
                        content = ComposableSingletonsNoteAdoptionScreen.downgradeExistingNoteLabel,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::cancelDayConflict, enabled = !uiState.isClaiming) { Text("取消") }
            },
        )
    }
}

/**
 * One guest note with a claim button; while its claim runs the button shows a spinner.
 */
@Composable
internal fun AdoptionNoteRow(
    entity: LocalNoteEntity,
    isClaiming: Boolean,
    enabled: Boolean,
    onClaim: () -> Unit,
) {
    // A row shows the note's title, its day line and up to two lines of text, with the claim
    // button on the right.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = entity.title.ifBlank { "无标题" },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The day line is dayKey and the "日记" tag joined by " · ". For example, dayKey "D"
                // with onlyDay true gives "D · 日记", and onlyDay alone gives "日记". A null dayKey
                // with onlyDay false gives "", so the meta Text is skipped.
                val meta = listOfNotNull(entity.dayKey, if (entity.onlyDay) "日记" else null).joinToString(" · ")
                if (meta.isNotEmpty()) {
                    Text(
                        text = meta,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (entity.text.isNotBlank()) {
                    Text(
                        text = entity.text,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The enabled and isClaiming flags are separate. While one row's claim runs, that row
            // shows the spinner, and other rows can be disabled but still show "认领".
            Button(onClick = onClaim, enabled = enabled) {
                if (isClaiming) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text("认领")
                }
            }
        }
    }
}

/**
 * The whole message line is one click target that calls onDismiss. isError only picks the colour:
 * error for errors, primary for success.
 */
@Composable
private fun AdoptionMessage(
    text: String,
    isError: Boolean,
    onDismiss: () -> Unit,
) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onDismiss)
            .padding(vertical = 4.dp),
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyMedium,
    )
}
