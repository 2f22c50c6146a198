/*
 * Draws a chart slide element with slide-scaled display settings, showing the chart or an
 * empty-state message when the element carries none.
 */
package top.role.android.feature.slide.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.role.android.core.model.chart.toMobileChartRuntime
import top.role.android.core.model.slide.MobileSlideElement
import top.role.android.ui.chart.MobileChart
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.render.ChartEmptyState

@Composable
fun SlideChartElement(
    element: MobileSlideElement,
    scale: Double,
    modifier: Modifier = Modifier,
) {
    // A null showTitle counts as true, so the title is hidden only when it is exactly false.
    val display = MobileChartDisplay.slide(scale).copy(
        element.showTitle != false,
        true,
        true,
        true,
        backgroundMode = element.backgroundMode,
    )
    val chart = element.chart
    if (chart == null) {
        ChartEmptyState(
            title = "图表不可用",
            modifier = modifier,
            display = display,
        )
        // Returning early keeps the null chart from reaching toMobileChartRuntime.
        return
    }
    MobileChart(chart.toMobileChartRuntime(), modifier = modifier, display = display)
}
