/*
 * Describes one serializable table cell: its grid position and span, optional alignment, and the
 * content lines it holds.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

/**
 * Position and span are Doubles, not Ints; sourceId and alignment are optional and default to
 * null.
 */
@Serializable
data class MobileTableCell(
    override val id: String,
    override val sourceId: String? = null,
    val row: Double,
    val col: Double,
    val rowSpan: Double,
    val colSpan: Double,
    val align: String? = null,
    val verticalAlign: String? = null,
    val lines: List<MobileTableLine>,
) : MobileNodeIdentity
