/*
 * Lays out concentric radial bars inside a width-by-height area. createRadialGeometry centers the
 * ring, clamps its inner and outer radii, and splits the span between them into equal bars
 * separated by gaps. It converts start and end angles into a start angle and a signed sweep, and
 * returns null when the inputs cannot give a drawable ring. RadialGeometry holds the result and
 * gives each item's track radius.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

data class RadialGeometry(
    val center: Offset,
    val innerRadius: Float,
    val outerRadius: Float,
    val barSize: Float,
    val gap: Float,
    val startAngle: Float,
    val sweepAngle: Float,
) {
    val radialSpan: Float get() = outerRadius - innerRadius

    /**
     * Index 0 is the outermost track; with outerRadius 100, barSize 20 and gap 5, index 0 is at 90
     * and index 1 at 65.
     */
    fun trackRadius(index: Int): Float =
        outerRadius - barSize / 2f - index * (barSize + gap)
}

fun createRadialGeometry(
    width: Float,
    height: Float,
    itemCount: Int,
    innerRadiusRatio: Double,
    outerRadiusRatio: Double,
    requestedBarSizePx: Float?,
    preferredGapPx: Float,
    minimumOuterRadiusPx: Float,
    minimumRadialSpanPx: Float,
    webStartAngle: Double,
    webEndAngle: Double,
): RadialGeometry? {
    if (
        itemCount <= 0 ||
        !width.isFinite() ||
        !height.isFinite() ||
        width <= 0f ||
        height <= 0f
    ) {
        return null
    }

    val center = Offset(width / 2f, height / 2f)
    val available = min(width, height) / 2f
    val outerRadius = max(minimumOuterRadiusPx, available * outerRadiusRatio.toFloat())
        .coerceAtMost(available)
    val minimumRadialSpan = minimumRadialSpanPx.coerceIn(0f, outerRadius)
    // The inner radius is capped so that at least minimumRadialSpan remains, and the outer radius
    // never exceeds half the shorter side.
    val innerRadius = (available * innerRadiusRatio.toFloat())
        .coerceIn(0f, outerRadius - minimumRadialSpan)
    val radialSpan = outerRadius - innerRadius
    if (!radialSpan.isFinite() || radialSpan <= 0f) return null

    // Gap grows to at least 4% of the span but all gaps together take at most 25% of it.
    val gap = if (itemCount > 1) {
        min(max(preferredGapPx, radialSpan * 0.04f), radialSpan * 0.25f / (itemCount - 1))
    } else {
        0f
    }
    val availableBarSize = (radialSpan - gap * (itemCount - 1)) / itemCount
    // A requested size that is null, non-finite or non-positive falls back to the even share, and
    // any valid request is capped by that share.
    val barSize = min(requestedBarSizePx?.takeIf { it.isFinite() && it > 0f } ?: availableBarSize, availableBarSize)
    if (!barSize.isFinite() || barSize <= 0f) return null

    // Both angles change sign: a start of 90 and an end of 270 give startAngle -90 and sweepAngle
    // -180.
    val startAngle = (-(webStartAngle % 360.0)).toFloat()
    val sweepAngle = (webStartAngle - webEndAngle)
        .coerceIn(-360.0, 360.0)
        .toFloat()
    if (!startAngle.isFinite() || !sweepAngle.isFinite()) return null
    if (abs(sweepAngle) <= 1e-6f) return null

    return RadialGeometry(
        center = center,
        innerRadius = innerRadius,
        outerRadius = outerRadius,
        barSize = barSize,
        gap = gap,
        startAngle = startAngle,
        sweepAngle = sweepAngle,
    )
}
