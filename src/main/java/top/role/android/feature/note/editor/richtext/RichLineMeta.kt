/*
 * Holds per-line block metadata for the rich text editor, created either fresh or copied from a
 * stored BlockLine.
 */
package top.role.android.feature.note.editor.richtext

import java.util.UUID

import top.role.android.core.model.note.content.BlockLine
import top.role.android.core.model.note.content.BlockList

/**
 * The default id is a random UUID, so each newly created line gets a distinct id.
 */
data class RichLineMeta(
    val id: String = UUID.randomUUID().toString(),
    val variant: String? = null,
    val list: BlockList? = null,
    val align: String? = null,
    val lineHeight: Double? = null,
) {
    companion object {
        fun from(line: BlockLine): RichLineMeta = RichLineMeta(
            id = line.id,
            variant = line.variant,
            list = line.list,
            align = line.align,
            lineHeight = line.lineHeight,
        )
    }
}
