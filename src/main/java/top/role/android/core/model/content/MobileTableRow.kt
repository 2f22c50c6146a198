/*
 * Serializable table row; a missing cells field decodes as an empty row.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileTableRow(val cells: List<MobileTableCell> = emptyList())
