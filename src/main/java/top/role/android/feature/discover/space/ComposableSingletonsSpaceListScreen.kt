/*
 * Two footer rows for lazy lists, a centered loading spinner and a centered end-of-list text;
 * being extensions on LazyItemScope, they can only be called from inside a lazy list item.
 */
package top.role.android.feature.discover.space

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ItemLoadingIndicator() {
    // Full width with center alignment keeps the spinner in the middle of the row, and the
    // vertical padding gives the row height beyond the indicator.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
fun LazyItemScope.ItemEndOfList() {
    // The fixed message uses the muted onSurfaceVariant color and the small label style, so the
    // end marker looks secondary to the list items.
    Text(
        text = "没有更多了",
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}
