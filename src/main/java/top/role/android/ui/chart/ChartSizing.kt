/*
 * Turns ChartStyle base sizes into pixels, dp and sp for one chart display. It multiplies by the
 * display's effective scale and clamps to a minimum before any unit conversion. The Px methods do
 * the scene-dependent work, and the Dp and Sp variants convert their pixel results back through
 * the same density.
 */
package top.role.android.ui.chart

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ChartSizing(
    private val density: Density,
    private val display: MobileChartDisplay,
) {
    val scale: Double
        get() = display.effectiveScale

    // 几何尺寸不使用系统字体缩放；文档视图仅允许 scale 改变图形大小。
    fun sizePx(value: Float, minimum: Float = 0f): Float {
        val scaled = ChartStyle.scaled(value, scale, minimum)
        return when (display.scene) {
            // Here a base 10 at scale 1.5 becomes 15dp, which is 30px at density 2. On a slide the
            // same input stays 15.
            MobileChartScene.Document -> with(density) { scaled.dp.toPx() }
            MobileChartScene.Slide -> scaled
        }
    }

    fun sizeDp(value: Float, minimum: Float = 0f): Dp = with(density) {
        sizePx(value, minimum).toDp()
    }

    // 文档中的文字跟随系统字体设置；幻灯片中直接使用布局像素。
    fun textPx(value: Float, minimum: Float = 0f): Float {
        val scaled = ChartStyle.scaled(value, scale, minimum)
        return when (display.scene) {
            MobileChartScene.Document -> with(density) { scaled.sp.toPx() }
            MobileChartScene.Slide -> scaled
        }
    }

    fun textSp(value: Float, minimum: Float = 0f): TextUnit = with(density) {
        textPx(value, minimum).toSp()
    }
}
