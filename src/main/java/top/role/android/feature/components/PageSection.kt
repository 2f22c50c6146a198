/*
 * The grouped-list building blocks of the account and settings pages: a titled section card, the
 * divider between its rows, a read-only label/value row and a tappable row with a chevron.
 */
package top.role.android.feature.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Puts the title above a rounded card and runs content in a ColumnScope inside that card. Rows and
 * SectionDivider calls stack with no gap between them; the 8 dp spacing applies only between the
 * title and the card.
 */
@Composable
fun PageSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            Column(modifier = Modifier.fillMaxWidth(), content = content)
        }
    }
}

/**
 * Indented past the row icon, so it separates the texts but not the icons.
 */
@Composable
fun SectionDivider() {
    // 56 dp is the row's 16 dp start padding plus the 24 dp icon plus the 16 dp gap, so the line
    // starts exactly where the row title starts.
    HorizontalDivider(
        modifier = Modifier.padding(start = 56.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

@Composable
fun SectionInfoRow(
    icon: ImageVector,
    label: String,
    value: String,
) {
    // An empty Modifier and the default empty trailing give a row that does not react to taps and
    // has no chevron.
    SectionRow(icon = icon, title = label, value = value, modifier = Modifier)
}

/**
 * The optional value sits before the chevron, e.g. the current choice of a preference.
 */
@Composable
fun SectionNavigationRow(
    icon: ImageVector,
    title: String,
    value: String? = null,
    onClick: () -> Unit,
) {
    // The clickable modifier is handed to SectionRow, which applies it before its padding, so the
    // whole padded row reacts to taps, not just the text.
    SectionRow(
        icon = icon,
        title = title,
        value = value,
        modifier = Modifier.clickable(onClick = onClick),
    ) {
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun SectionRow(
    icon: ImageVector,
    title: String,
    value: String?,
    modifier: Modifier,
    trailing: @Composable () -> Unit = {},
) {
    // The caller's modifier comes first in the chain, so click handling covers the padding too.
    // The 16 dp spacing sits between the icon, title, value and trailing content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The icon has no content description, so accessibility services read only the row's
        // texts.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // weight(1f) lets the title take all leftover width, which pushes the value and trailing
        // content to the end of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        // A null value draws nothing; only navigation rows can pass null, since SectionInfoRow's
        // value is non-null. A long value is cut to one line with an ellipsis.
        if (value != null) {
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Empty by default; SectionNavigationRow passes the chevron here.
        trailing()
    }
}
