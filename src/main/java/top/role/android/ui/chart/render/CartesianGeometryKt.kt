/*
 * Builds the plot area of a Cartesian chart. calculateCartesianInsets turns label, title and tick
 * measurements into per-side margins, capped relative to the canvas. createCartesianGeometry
 * subtracts those margins from the canvas size to get the plot rectangle, then attaches the
 * model's labels and ranges.
 */
@file:JvmName("CartesianGeometryKt")

package top.role.android.ui.chart.render

import androidx.compose.ui.geometry.Rect
import top.role.android.ui.chart.runtime.CartesianModel
import kotlin.math.max

fun createCartesianGeometry(
    width: Float,
    height: Float,
    model: CartesianModel,
    insets: CartesianInsets,
): CartesianGeometry? {
    // A non-finite or non-positive canvas size returns null, so callers have nothing to draw.
    if (!width.isFinite() || !height.isFinite() || width <= 0f || height <= 0f) return null

    // Negative insets count as zero, which keeps the plot inside the canvas.
    val left = insets.left.coerceAtLeast(0f)
    val top = insets.top.coerceAtLeast(0f)
    val right = width - insets.right.coerceAtLeast(0f)
    val bottom = height - insets.bottom.coerceAtLeast(0f)
    // Insets that use up the whole width or height leave no plot and also return null.
    if (right <= left || bottom <= top) return null

    return CartesianGeometry(
        plot = Rect(left = left, top = top, right = right, bottom = bottom),
        xLabels = model.xLabels,
        leftYRange = model.leftYRange,
        rightYRange = model.rightYRange,
    )
}

/**
 * Computes the plot insets from label, title and tick sizes, capped at fixed
 * fractions of the canvas width and height.
 */
fun calculateCartesianInsets(
    width: Float,
    height: Float,
    leftLabelWidth: Float,
    rightLabelWidth: Float,
    leftLabelHeight: Float,
    rightLabelHeight: Float,
    xLabelHeight: Float,
    xTitleHeight: Float = 0f,
    leftTitleWidth: Float = 0f,
    leftTickLength: Float = 0f,
    rightTickLength: Float = 0f,
    xTickLength: Float = 0f,
    labelGap: Float = 6f,
    outerPadding: Float = 8f,
): CartesianInsets {
    // The label gap is added only on sides that have labels, and the top reserves half of the
    // taller y-label height. For example, padding 8, label width 40 and gap 6 give a left inset of
    // 54; on a 100px-wide canvas, the 30% cap reduces it to 30.
    return CartesianInsets(
        left = outerPadding +
            leftTitleWidth +
            leftLabelWidth +
            leftTickLength +
            if (leftLabelWidth > 0f) labelGap else 0f,
        right = outerPadding +
            rightLabelWidth +
            rightTickLength +
            if (rightLabelWidth > 0f) labelGap else 0f,
        top = outerPadding + max(leftLabelHeight, rightLabelHeight) / 2f,
        bottom = outerPadding +
            xTickLength +
            xLabelHeight +
            xTitleHeight +
            if (xLabelHeight > 0f) labelGap else 0f,
    ).let { requested ->
        CartesianInsets(
            left = requested.left.coerceAtMost(width * 0.30f),
            right = requested.right.coerceAtMost(width * 0.30f),
            top = requested.top.coerceAtMost(height * 0.20f),
            bottom = requested.bottom.coerceAtMost(height * 0.35f),
        )
    }
}
