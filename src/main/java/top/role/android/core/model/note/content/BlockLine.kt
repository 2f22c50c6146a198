/*
 * Serializable note content line holding an id, optional list and layout settings, and its runs,
 * which default to an empty list.
 */
package top.role.android.core.model.note.content

import kotlinx.serialization.Serializable

@Serializable
data class BlockLine(
    val id: String,
    val variant: String? = null,
    val list: BlockList? = null,
    val align: String? = null,
    val lineHeight: Double? = null,
    val runs: List<BlockRun> = emptyList(),
)
