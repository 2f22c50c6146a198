/*
 * Decodes one page of picker items; omitted fields mean an empty, finished page without a cursor.
 */
package top.role.android.feature.content.picker

import kotlinx.serialization.Serializable

@Serializable
data class ContentPickerPageResponse(
    val ok: Boolean,
    val code: String? = null,
    val page: List<ContentPickerItem> = emptyList(),
    val continueCursor: String? = null,
    val isDone: Boolean = true,
)
