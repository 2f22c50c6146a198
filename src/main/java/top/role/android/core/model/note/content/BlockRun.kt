/*
 * Serializable text run with an id and an optional mark.
 */
package top.role.android.core.model.note.content

import kotlinx.serialization.Serializable

@Serializable
data class BlockRun(
    val id: String,
    val text: String,
    val mark: BlockMark? = null,
)
