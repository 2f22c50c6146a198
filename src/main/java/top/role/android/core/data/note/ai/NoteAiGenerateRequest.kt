/*
 * Serializable request body holding the input text and a mode string.
 */
package top.role.android.core.data.note.ai

import kotlinx.serialization.Serializable

@Serializable
internal data class NoteAiGenerateRequest(
    val input: String,
    val mode: String,
)
