/*
 * Serializable list settings for a line: a required type, with optional indent, start and checked
 * values.
 */
package top.role.android.core.model.note.content

import kotlinx.serialization.Serializable

@Serializable
data class BlockList(
    val type: String,
    val indent: Double? = null,
    val start: Double? = null,
    val checked: Boolean? = null,
)
