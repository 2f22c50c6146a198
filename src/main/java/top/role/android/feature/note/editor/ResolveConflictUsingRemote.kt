/*
 * Launches a coroutine in viewModelScope, so it is cancelled when the view model is cleared.
 */
package top.role.android.feature.note.editor

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun NoteEditorViewModel.resolveConflictUsingRemote() {
    viewModelScope.launch {
    }
}
