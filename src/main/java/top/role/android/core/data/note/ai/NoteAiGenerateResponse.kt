/*
 * Serializable reply in which every field except ok defaults to null when it is missing.
 */
package top.role.android.core.data.note.ai

import kotlinx.serialization.Serializable

@Serializable
data class NoteAiGenerateResponse(
    val ok: Boolean,
    val output: String? = null,
    val mode: String? = null,
    val error: String? = null,
    val maxLength: Int? = null,
)
