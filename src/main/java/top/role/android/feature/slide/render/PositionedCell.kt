/*
 * Pairs a measured Placeable with the x and y offsets used to place it.
 */
package top.role.android.feature.slide.render

import androidx.compose.ui.layout.Placeable

internal data class PositionedCell(
    val placeable: Placeable,
    val x: Int,
    val y: Int,
)
