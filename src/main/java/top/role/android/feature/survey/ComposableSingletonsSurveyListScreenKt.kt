/*
 * Holds reusable composable content lambdas for the survey list screen as singleton values, so
 * each one is built once and shared rather than rebuilt on every recomposition. One fills a
 * lazy-list item with a loading spinner, and three supply text labels for row-scoped slots.
 */
package top.role.android.feature.survey

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSurveyListScreenKt {
   // Centered loading indicator filling most of the list height.
   internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
      Box(
         modifier = Modifier.fillMaxWidth().fillParentMaxHeight(0.6f),
         contentAlignment = Alignment.Center,
      ) {
         // fillParentMaxHeight(0.6f) sizes the box to 60% of the lazy list's own height. For
         // example, an 800dp list gives a 480dp box, and the 28dp spinner sits centered inside it.
         CircularProgressIndicator(modifier = Modifier.size(28.dp))
      }
   }

   /**
    * A plain label with no style argument, so it uses whatever text style surrounds the row.
    */
   internal val `lambda$795893671`: @Composable RowScope.() -> Unit = {
      Text("\u91cd\u8bd5")
   }

   /**
    * The only label here that sets labelLarge typography explicitly, rather than inheriting the
    * surrounding style.
    */
   internal val `lambda$1374659816`: @Composable RowScope.() -> Unit = {
      Text(
         "\u52a0\u8f7d\u66f4\u591a",
         style = MaterialTheme.typography.labelLarge,
      )
   }

   /**
    * This label has the same unstyled form as the one above, differing only in its text.
    */
   internal val `lambda$-668530685`: @Composable RowScope.() -> Unit = {
      Text("\u70b9\u51fb\u91cd\u8bd5")
   }
}
