/*
 * Holds the resolved visibility, text and tick-mark sizes and colours for a cartesian axis.
 */
package top.role.android.ui.chart.render

import androidx.compose.ui.graphics.Color

data class CartesianTickStyle(
    val visible: Boolean,
    val textSizePx: Float,
    val textColor: Color,
    val tickColor: Color,
    val tickWidthPx: Float,
    val tickLengthPx: Float,
)
