/*
 * Lays out a radar chart on a canvas. createRadarGeometry fits a radius after reserving room for
 * angle labels, and returns null when the chart can't be drawn. The RadarGeometry it returns maps
 * category indexes and values to canvas points. buildRadarPolygon joins those points into closed
 * paths.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal data class RadarGeometry(
    val center: Offset,
    val radius: Float,
    val categoryCount: Int,
    val maximumValue: Double,
    val labelGap: Float,
) {
    fun point(index: Int, radius: Float = this.radius): Offset {
        if (categoryCount <= 0) return center
        // Index 0 points straight up (-π/2), and later indexes run clockwise on screen because y
        // grows downward; with 4 categories, index 1 sits at 0 rad, to the right of center.
        val angle = -PI / 2.0 + 2.0 * PI * index / categoryCount
        return Offset(
            x = center.x + cos(angle).toFloat() * radius,
            y = center.y + sin(angle).toFloat() * radius,
        )
    }

    /**
     * Values scale linearly and are clamped to [0, radius]; with maximumValue 10 and radius 100, a
     * value of 5 gives 50 and 15 gives 100, while non-finite input or a non-positive maximum gives
     * 0.
     */
    fun radiusForValue(value: Double): Float = if (!value.isFinite() || !maximumValue.isFinite() || maximumValue <= 0.0) {
        0f
    } else {
        (value / maximumValue).coerceIn(0.0, 1.0).toFloat() * radius
    }

    fun valuePoint(index: Int, value: Double): Offset = point(index, radiusForValue(value))

    fun gridPolygon(radius: Float): Path {
        val points = List(categoryCount) { index -> point(index, radius) }
        return buildRadarPolygon(points)
    }

    /**
     * Missing values count as 0, and values beyond categoryCount are ignored.
     */
    fun seriesPoints(values: List<Double>): List<Offset> = List(categoryCount) { index ->
        valuePoint(index, values.getOrElse(index) { 0.0 })
    }
}

internal fun buildRadarPolygon(points: List<Offset>): Path = Path().apply {
    // An empty list yields an empty path.
    val first = points.firstOrNull() ?: return@apply
    moveTo(first.x, first.y)
    for (index in 1 until points.size) {
        val point = points[index]
        lineTo(point.x, point.y)
    }
    close()
}

internal fun createRadarGeometry(
    width: Float,
    height: Float,
    categoryCount: Int,
    maximumValue: Double,
    angleLabelsVisible: Boolean,
    maximumLabelWidthPx: Float,
    maximumLabelHeightPx: Float,
    labelGapPx: Float,
    minimumRadiusPx: Float,
    configuredRadiusRatio: Double?,
    configuredAbsoluteRadiusPx: Float?,
): RadarGeometry? {
    if (categoryCount < 3 ||
        !width.isFinite() ||
        !height.isFinite() ||
        width <= 0f ||
        height <= 0f ||
        !maximumValue.isFinite() ||
        maximumValue <= 0.0
    ) return null

    val center = Offset(width / 2f, height / 2f)
    val horizontalRadius = width / 2f -
        if (angleLabelsVisible) {
            // The label reserve is capped at a quarter of the width, so at least width/4 remains
            // for the radius.
            min(width * 0.25f, maximumLabelWidthPx / 2f + labelGapPx)
        } else {
            labelGapPx
        }
    val verticalRadius = height / 2f -
        if (angleLabelsVisible) {
            min(height * 0.25f, maximumLabelHeightPx / 2f + labelGapPx)
        } else {
            labelGapPx
        }
    var radius = max(0f, min(horizontalRadius, verticalRadius))
    radius = when {
        // A ratio takes precedence over an absolute radius, and an absolute radius can only shrink
        // the fitted one.
        configuredRadiusRatio != null -> radius * configuredRadiusRatio.coerceIn(0.0, 1.0).toFloat()
        configuredAbsoluteRadiusPx != null && configuredAbsoluteRadiusPx.isFinite() -> min(
            radius,
            configuredAbsoluteRadiusPx,
        )
        else -> radius
    }
    if (!radius.isFinite() || radius < minimumRadiusPx || radius <= 0f) return null
    return RadarGeometry(
        center = center,
        radius = radius,
        categoryCount = categoryCount,
        maximumValue = maximumValue,
        labelGap = labelGapPx,
    )
}
