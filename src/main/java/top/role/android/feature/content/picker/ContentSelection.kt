/*
 * Identifies a chosen item by type and id, plus its title.
 */
package top.role.android.feature.content.picker

data class ContentSelection(
    val type: String,
    val id: String,
    val title: String,
)
