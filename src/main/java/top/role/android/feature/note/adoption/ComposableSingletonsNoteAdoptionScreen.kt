/*
 * Holds fixed composable content for the note adoption screen: a back icon, an empty slot, a
 * decline label, a same-day diary heading, and the two labels that choose which note to downgrade.
 */
package top.role.android.feature.note.adoption

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsNoteAdoptionScreen {
  val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
  }

  val emptyContent: @Composable () -> Unit = {
  }

  /**
   * The RowScope receiver lets this label, and the two below, sit in Row-scoped content slots.
   */
  val declineLabel: @Composable RowScope.() -> Unit = {
    Text(text = "暂不认领")
  }

  val sameDayDiaryTitle: @Composable () -> Unit = {
    Text(text = "同一天已有日记")
  }

  val downgradeGuestNoteLabel: @Composable RowScope.() -> Unit = {
    Text(text = "降级访客记录，保留原日记")
  }

  val downgradeExistingNoteLabel: @Composable RowScope.() -> Unit = {
    Text(text = "降级已有日记，认领访客记录")
  }
}
