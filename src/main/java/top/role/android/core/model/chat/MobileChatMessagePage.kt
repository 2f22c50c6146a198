/*
 * Serializable page of chat messages; fields missing from the input decode as an empty, finished
 * page with no cursor.
 */
package top.role.android.core.model.chat

import kotlinx.serialization.Serializable

@Serializable
data class MobileChatMessagePage(
  val page: List<MobileChatMessage> = emptyList(),
  val isDone: Boolean = true,
  val continueCursor: String? = null,
)
