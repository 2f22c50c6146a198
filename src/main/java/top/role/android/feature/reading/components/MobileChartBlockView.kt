/*
 * Renders a chart block inside reading content as a fixed-height box, followed by an optional
 * caption below it. The box shows the chart when a runtime is supplied, and an empty-state
 * placeholder when it is not. The block's height, title, caption and alignment settings are
 * applied on top of the document display preset and the reading typography.
 */
package top.role.android.feature.reading.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.content.MobileChartBlock
import top.role.android.ui.chart.MobileChart
import top.role.android.ui.chart.MobileChartDisplay
import top.role.android.ui.chart.render.ChartEmptyState
import top.role.android.ui.typography.DocReaderStyle
import top.role.android.ui.typography.LocalDocReadingTypography

/**
 * 阅读正文内的图表块（移动端）：高度夹在 240..480。
 */
@Composable
fun MobileChartBlockView(
    block: MobileChartBlock,
    runtime: MobileChartRuntime?,
    modifier: Modifier = Modifier,
) {
    val typography = LocalDocReadingTypography.current
    // Uses the document display preset, and passes this same display to both the chart and the
    // empty state.
    val display = MobileChartDisplay.document
    // NaN, infinite, zero and negative heights are dropped here, so they use the style default
    // rather than being clamped. For example, 600.0 becomes 480.dp, 100.0 becomes 240.dp, and 0.0
    // falls back to DocReaderStyle.chartDefaultHeight, which is used unclamped.
    val explicitHeight = block.height?.takeIf { it.isFinite() && it > 0.0 }
    val chartHeight = if (explicitHeight != null) {
        explicitHeight.coerceIn(240.0, 480.0).dp
    } else {
        DocReaderStyle.chartDefaultHeight
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(chartHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder fills the same fixed-height box, so the block takes the same space
            // with or without a runtime.
            if (runtime == null) {
                ChartEmptyState(
                    title = "图表不可用",
                    modifier = Modifier.fillMaxSize(),
                    display = display,
                )
            } else {
                // A null or blank block title keeps the runtime's own title; a non-blank one
                // replaces it only in the runtime passed to the chart.
                val resolved =
                    block.title?.takeIf { it.isNotBlank() }?.let { runtime.copy(title = it)
                    } ?: runtime
                MobileChart(
                    chart = resolved,
                    modifier = Modifier.fillMaxSize(),
                    display = display,
                )
            }
        }

        // A null or blank caption renders nothing. Otherwise the caption is aligned by the block's
        // align value and padded at the sides and above, away from the chart box.
        block.caption?.takeIf { it.isNotBlank() }?.let { caption ->
            Text(
                text = caption,
                style = typography.caption,
                textAlign = resolveMobileTextAlign(block.align),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = DocReaderStyle.chartCaptionHorizontalPadding,
                            top = DocReaderStyle.chartCaptionSpacing,
                            end = DocReaderStyle.chartCaptionHorizontalPadding,
                        ),
            )
        }
    }
}
