/*
 * Draws the row at an index, taking its claiming and enabled flags from the shared UI state and
 * sending claim actions to the view model.
 */
package top.role.android.feature.note.adoption

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import top.role.android.core.database.note.entity.LocalNoteEntity

internal class NoteAdoptionItemContent(
  private val items: List<*>,
  private val viewModel: NoteAdoptionViewModel,
  private val state: State<NoteAdoptionUiState>,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    // Every element of items must be a LocalNoteEntity, or this cast throws.
    val entity = items[index] as LocalNoteEntity
    val isClaimingThis = state.value.claimingNoteId == entity.localNoteId
    // A running claim or a pending day conflict turns off claiming on every row.
    val canClaim = !state.value.isClaiming && state.value.dayConflict == null
    val onClaim = remember(viewModel, entity) { { viewModel.claimNote(entity) } }
    AdoptionNoteRow(
      entity = entity,
      isClaiming = isClaimingThis,
      enabled = canClaim,
      onClaim = onClaim,
    )
  }
}
