/*
 * Draws a centred placeholder for a chart area that has nothing to plot: a chart icon, a title and
 * an optional description stacked in a column. Every size is taken from ChartSizing, built from
 * the current density and the chosen display, so the placeholder follows the same scaling as the
 * chart it replaces. Colours come from the remembered mobile chart theme.
 */
package top.role.android.ui.chart.render

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.InsertChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme

@Composable
internal fun ChartEmptyState(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    // ChartSizing is rebuilt on each recomposition from the current density and display, so a
    // change to either rescales every dimension below.
    val sizing = ChartSizing(density, display)
    // Each call passes a base size plus a minimum argument, except the padding, which gives only a
    // base.
    val iconSize = sizing.sizeDp(26f, minimum = 12f)
    val titleSize = sizing.textSp(13f, minimum = 8f)
    val descriptionSize = sizing.textSp(11f, minimum = 7f)
    val stackGap = sizing.sizeDp(6f, minimum = 3f)
    val padding = sizing.sizeDp(8f)

    // Padding is applied after fillMaxSize, so it insets the content inside the whole available
    // area rather than shrinking the box.
    Box(
        modifier = modifier.fillMaxSize().padding(padding),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(stackGap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Outlined.InsertChart,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = theme.secondaryLabel,
            )
            Text(
                text = title,
                color = theme.label,
                fontSize = titleSize,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A null, empty or whitespace-only description omits the second Text entirely, so no
            // spacedBy gap is added below the title.
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    color = theme.secondaryLabel,
                    fontSize = descriptionSize,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
