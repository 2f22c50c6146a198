/*
 * Lists the chart kinds. Each one serializes as its lowercase SerialName, so JSON "bar" decodes to
 * Bar, and unknown names fail decoding by default.
 */
package top.role.android.core.model.chart

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class MobileChartType {
    @SerialName("area") Area,
    @SerialName("bar") Bar,
    @SerialName("line") Line,
    @SerialName("pie") Pie,
    @SerialName("radar") Radar,
    @SerialName("radial") Radial,
    @SerialName("scatter") Scatter,
    @SerialName("composed") Composed
}
