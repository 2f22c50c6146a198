/*
 * Maps a picker item to a selection, dropping description and updatedAt.
 */
package top.role.android.feature.content.picker

internal fun ContentPickerItem.asSelection(): ContentSelection = ContentSelection(
    type = type,
    id = id,
    title = title,
)
