package top.role.android.feature.survey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Hold the UI-only singleton composable lambdas used by [SurveyListScreen] so they can be
 * compiled once and reused across recompositions instead of re-created on every call.
 */
internal object ComposableSingletons {
  /**
   * Nested object groups the lambdas by the screen that uses them; each val is created once, when
   * the object is first initialized.
   */
  internal object SurveyListScreenKt {
    // Centered loading indicator shown as a list item
    internal val `lambda$559432718`: @Composable LazyItemScope.() -> Unit = {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
      ) {
        // The full-width Row with centered arrangement keeps the indicator horizontally centered
        // in the list item instead of at its start.
        CircularProgressIndicator()
      }
    }

    // Label of the "load more" button
    internal val `lambda$91829735`: @Composable RowScope.() -> Unit = {
      Text("\u52a0\u8f7d\u66f4\u591a")
    }

    // Label of the "retry" button
    internal val `lambda$1975893942`: @Composable RowScope.() -> Unit = {
      Text("\u91cd\u8bd5")
    }
  }
}
