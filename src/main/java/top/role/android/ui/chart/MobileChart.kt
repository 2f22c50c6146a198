/*
 * Renders one chart runtime as a column with an optional header above a body that fills the
 * remaining height. The display settings choose the background style and which header texts
 * appear. A ChartSizing built from the screen density and the display scales every size and text
 * constant below. MobileChartBody then passes the runtime to the renderer that matches its chart
 * type.
 */
package top.role.android.ui.chart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import top.role.android.core.model.chart.MobileChartRuntime
import top.role.android.core.model.chart.MobileChartType
import top.role.android.ui.chart.render.CartesianChart
import top.role.android.ui.chart.render.PieChart
import top.role.android.ui.chart.render.RadarChart
import top.role.android.ui.chart.render.RadialChart
import top.role.android.ui.chart.render.ScatterChart

/**
 * The MIN_ constants are passed to sizeDp or textSp as the second argument, next to their base
 * value.
 */
private const val CARD_RADIUS = 10f
private const val CARD_BORDER_WIDTH = 0.7f
private const val CARD_PADDING = 10f
private const val HEADER_GAP = 6f
private const val MIN_HEADER_GAP = 3f
private const val HEADER_INNER_GAP = 2f
private const val TITLE_FONT_SIZE = 15f
private const val MIN_TITLE_FONT_SIZE = 8f
private const val DESCRIPTION_FONT_SIZE = 11f
private const val MIN_DESCRIPTION_FONT_SIZE = 7f

@Composable
fun MobileChart(
    chart: MobileChartRuntime,
    modifier: Modifier = Modifier,
    display: MobileChartDisplay = MobileChartDisplay.document,
) {
    val theme = rememberMobileChartTheme()
    val density = LocalDensity.current
    val sizing = ChartSizing(density, display)
    // The mode is trimmed and lowercased, so " Card " matches "card". A null or unknown mode gives
    // no card styling and a transparent color.
    val backgroundMode = display.backgroundMode?.trim()?.lowercase()
    val hasBackground = backgroundMode == "card" || backgroundMode == "panel"
    val backgroundColor = when (backgroundMode) {
        "card" -> theme.background
        "panel" -> theme.panel
        else -> Color.Transparent
    }

    // The caller's modifier comes first, then fillMaxSize. The card chain is appended only when
    // the mode is "card" or "panel".
    Column(
        modifier = modifier.fillMaxSize().then(
            if (hasBackground) {
                // Clipping comes before the background so the fill keeps the rounded corners. The
                // border is drawn on the same shape, and the padding that follows insets the
                // content inside that border.
                Modifier
                    .clip(RoundedCornerShape(sizing.sizeDp(CARD_RADIUS)))
                    .background(backgroundColor)
                    .border(
                        sizing.sizeDp(CARD_BORDER_WIDTH),
                        theme.border,
                        RoundedCornerShape(sizing.sizeDp(CARD_RADIUS)),
                    )
                    .padding(sizing.sizeDp(CARD_PADDING))
            } else {
                Modifier
            },
        ),
        verticalArrangement = Arrangement.spacedBy(sizing.sizeDp(HEADER_GAP, MIN_HEADER_GAP)),
    ) {
        MobileChartHeader(chart, display, sizing, theme)
        // weight(1f) gives the body all the height the header leaves. With no header, the body
        // takes the whole column.
        Box(modifier = Modifier.weight(1f).fillMaxSize()) {
            MobileChartBody(chart, display)
        }
    }
}

@Composable
private fun MobileChartHeader(
    runtime: MobileChartRuntime,
    display: MobileChartDisplay,
    sizing: ChartSizing,
    theme: MobileChartTheme,
) {
    // The title is kept only if showTitle is set and the trimmed text is not empty. For example, "
    // " becomes "" and then null. The description is filtered the same way, and a null description
    // stays null.
    val title = runtime.title.trim().takeIf { display.showTitle && it.isNotEmpty() }
    val description = runtime.description?.trim()?.takeIf { display.showDescription && it.isNotEmpty() }
    // Returning before emitting anything keeps the parent column with a single child, so no header
    // gap appears above the body.
    if (title == null && description == null) {
        return
    }
    val titleFontSize = sizing.textSp(TITLE_FONT_SIZE, MIN_TITLE_FONT_SIZE)
    val descriptionFontSize = sizing.textSp(DESCRIPTION_FONT_SIZE, MIN_DESCRIPTION_FONT_SIZE)

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(sizing.sizeDp(HEADER_INNER_GAP))) {
        // The title is limited to one line and the description to two, each ellipsized, so long
        // text cannot push the body down without limit.
        if (title != null) {
            Text(
                text = title,
                color = theme.label,
                fontSize = titleFontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (description != null) {
            Text(
                text = description,
                color = theme.secondaryLabel,
                fontSize = descriptionFontSize,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun MobileChartBody(runtime: MobileChartRuntime, display: MobileChartDisplay) {
    // Bar, Line, Area and Composed share the axis-based CartesianChart. Each other type has its
    // own renderer, and every renderer gets the same runtime and display and fills the box.
    when (runtime.chartType) {
        MobileChartType.Bar,
        MobileChartType.Line,
        MobileChartType.Area,
        MobileChartType.Composed -> CartesianChart(runtime, Modifier.fillMaxSize(), display)
        MobileChartType.Scatter -> ScatterChart(runtime, Modifier.fillMaxSize(), display)
        MobileChartType.Pie -> PieChart(runtime, Modifier.fillMaxSize(), display)
        MobileChartType.Radar -> RadarChart(runtime, Modifier.fillMaxSize(), display)
        MobileChartType.Radial -> RadialChart(runtime, Modifier.fillMaxSize(), display)
    }
}
