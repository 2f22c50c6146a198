/*
 * Lists the chart kinds a chart can declare, each written in JSON as the lowercase string set by
 * its SerialName.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MobileSlideChartType {
    /**
     * Decoding any string other than these eight names throws.
     */
    @SerialName("area")
    Area,

    @SerialName("bar")
    Bar,

    @SerialName("line")
    Line,

    @SerialName("pie")
    Pie,

    @SerialName("radar")
    Radar,

    @SerialName("radial")
    Radial,

    @SerialName("scatter")
    Scatter,

    @SerialName("composed")
    Composed,
}
