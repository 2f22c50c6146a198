/*
 * Fixed composable lambdas for the day screen's lazy list and one button: two section headers, an
 * empty-month message and the button's icon-and-label row. Each is a val in an object, so it is
 * built once and every caller reuses the same lambda instance.
 */
package top.role.android.feature.day

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDayScreenKt {
    /**
     * Uses the same padding, weight and style as monthDiaryHeader, so the two headers match;
     * change them together.
     */
    val quickCreateHeader: @Composable LazyItemScope.() -> Unit = {

        Text(
            text = "快速创建",
            modifier = Modifier.padding(top = 20.dp, bottom = 10.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )

    }

    val monthDiaryHeader: @Composable LazyItemScope.() -> Unit = {

        Text(
            text = "当月日记",
            modifier = Modifier.padding(top = 20.dp, bottom = 10.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )

    }

    /**
     * Secondary text, using onSurfaceVariant with body style and 8dp padding above and below,
     * lighter than the section headers.
     */
    val emptyMonthDiaryText: @Composable LazyItemScope.() -> Unit = {

        Text(
            text = "尚无当月日记",
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )

    }

    /**
     * Runs in a RowScope, so the 18dp icon, 8dp spacer and label sit side by side; the icon has no
     * contentDescription, leaving the text to describe the button.
     */
    val viewAllButtonContent: @Composable RowScope.() -> Unit = {

        Icon(imageVector = Icons.Outlined.FolderOpen, contentDescription = null, modifier = Modifier.size(18.dp))

        val spacerSize = 8.dp

        Spacer(Modifier.size(spacerSize))

        Text(text = "查看全部日记和素材")

    }
}
