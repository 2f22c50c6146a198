/*
 * Holds one serializable slide table cell: optional text content, anchor row and column, optional
 * spans and alignment strings.
 */
package top.role.android.core.model.slide

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Unless given, id is a new random UUID string, anchors are 0.0, and the other fields are null.
 */
@Serializable
data class MobileSlideTableCell(
    val id: String = UUID.randomUUID().toString(),
    val type: String? = null,
    val content: MobileSlideTableCellTextElement? = null,
    val anchorRow: Double = 0.0,
    val anchorCol: Double = 0.0,
    val rowSpan: Double? = null,
    val colSpan: Double? = null,
    val align: String? = null,
    val verticalAlign: String? = null
)
