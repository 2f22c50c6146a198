/*
 * Serializable list of block lines with a version number; absent fields decode as version 1 with
 * no lines.
 */
package top.role.android.core.model.note.content

import kotlinx.serialization.Serializable

@Serializable
data class BlockContent(val v: Int = 1, val lines: List<BlockLine> = emptyList())
