/*
 * Draws a chart legend as a centered, wrapping flow of entries, each a colored circle marker
 * followed by a one-line label. ChartLegend derives font size, marker size and spacing from a
 * ChartSizing built from the current density and display settings. It takes the label color from
 * the remembered chart theme and passes these values to ChartLegendRow for every item, in list
 * order. Nothing is drawn when the list is empty or the display turns the legend off.
 */
package top.role.android.ui.chart.render

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import top.role.android.ui.chart.ChartSizing
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.rememberMobileChartTheme

@Composable
fun ChartLegend(
    items: List<ChartLegendItem>,
    display: MobileChartDisplay,
    modifier: Modifier = Modifier
) {
    // Returning before the theme and sizing are read means an empty or hidden legend composes
    // nothing and takes no space.
    if (items.isEmpty() || !display.showLegend) return

    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density, display)
    val legendFontSize = sizing.textSp(value = 10f, minimum = 8f)
    val markerSize = sizing.sizeDp(value = 8f, minimum = 6f)
    // The normal gap between entries itself depends on display.compact: 8 when compact and 12
    // otherwise, with 2 given as the minimum.
    val itemSpacing = sizing.sizeDp(value = if (display.compact) 8f else 12f, minimum = 2f)
    val rowSpacing = sizing.sizeDp(value = 4f, minimum = 2f)
    val labelSpacing = sizing.sizeDp(value = 4f, minimum = 2f)

    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            space = itemSpacing,
            alignment = Alignment.CenterHorizontally
        ),
        verticalArrangement = Arrangement.spacedBy(rowSpacing)
    ) {
        items.forEach { item ->
            ChartLegendRow(
                item = item,
                markerSize = markerSize,
                fontSize = legendFontSize,
                itemSpacing = labelSpacing,
                textColor = theme.secondaryLabel
            )
        }
    }
}

@Composable
private fun ChartLegendRow(
    item: ChartLegendItem,
    markerSize: Dp,
    fontSize: TextUnit,
    itemSpacing: Dp,
    textColor: Color
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(markerSize)
                .background(color = item.color, shape = CircleShape)
        )
        // One line with an ellipsis keeps a long label from wrapping inside its entry.
        Text(
            text = item.label,
            color = textColor,
            fontSize = fontSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
