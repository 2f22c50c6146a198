/*
 * Draws a wrapping legend of round colored markers with one-line labels, all sized from a chart
 * scale factor. ChartLegend derives the font size, marker size and spacings once from the scale.
 * It then hands the marker and font sizes to ChartLegendRow for each item, in list order. In
 * compact mode the legend fills the available width and centers each line of items.
 */
package top.role.android.ui.chart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max

@Composable
internal fun ChartLegend(
    items: List<ChartLegendItem>,
    scale: Double,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing, so no blank FlowRow takes up space.
    if (items.isEmpty()) return
    // Density is used to convert scaled pixel sizes to dp and to cancel density and font scaling
    // in the label size; for example, scale 3 at density 3 and fontScale 1 gives max(8, 10) = 10
    // sp.
    val density = LocalDensity.current
    // The floor of 0.01 stops a zero or negative scale from collapsing every size to its minimum
    // or below.
    val safeScale = scale.coerceAtLeast(0.01)
    // Label size follows the chart scale, independent of the device density and font scale
    val labelFontSize = max(8.0, safeScale / density.density / density.fontScale * 10.0).sp
    // Scale is treated as pixels per unit: scale 2 gives 16 px, which toDp divides by density.
    // Markers never go below 6 px.
    val markerSizeDp = with(density) { (8.0 * safeScale).toFloat().coerceAtLeast(6f).toDp() }
    // Gap between items is 10 px per scale unit, at least 6 px.
    val horizontalSpacingDp = with(density) { (10.0 * safeScale).toFloat().coerceAtLeast(6f).toDp() }
    // Gap between wrapped lines is 4 px per scale unit, at least 2 px.
    val verticalSpacingDp = with(density) { (4.0 * safeScale).toFloat().coerceAtLeast(2f).toDp() }
    val arrangeHorizontal = if (compact) Arrangement.spacedBy(horizontalSpacingDp, Alignment.CenterHorizontally) else Arrangement.spacedBy(horizontalSpacingDp)
    val mod = if (compact) modifier.fillMaxWidth() else modifier
    FlowRow(
        modifier = mod,
        horizontalArrangement = arrangeHorizontal,
        verticalArrangement = Arrangement.spacedBy(verticalSpacingDp),
    ) {
        items.forEach { item ->
            ChartLegendRow(
                item = item,
                markerSizeDp = markerSizeDp,
                labelFontSize = labelFontSize,
            )
        }
    }
}

@Composable
private fun ChartLegendRow(
    item: ChartLegendItem,
    markerSizeDp: Dp,
    labelFontSize: TextUnit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(markerSizeDp)
                .background(item.color, CircleShape),
        )
        // The marker-to-label gap is a fixed 4 dp and does not follow the scale.
        Spacer(Modifier.width(4.dp))
        Text(
            text = item.label,
            fontSize = labelFontSize,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
