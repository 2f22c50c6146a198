package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A table render block made of positioned cells, with an optional header.
 */
@Serializable
@SerialName("table")
data class MobileTableBlock(
    override val id: String,
    override val sourceId: String? = null,
    val rows: Double,
    val cols: Double,
    val size: MobileContentSize? = null,
    val columnWidths: List<Double>? = null,
    val rowHeights: List<Double>? = null,
    val tableWidthPct: Double? = null,
    val minRowHeight: Double? = null,
    val minTableWidth: Double? = null,
    val header: MobileTableHeader? = null,
    val cells: List<MobileTableCell>,
) : MobileRenderBlock
