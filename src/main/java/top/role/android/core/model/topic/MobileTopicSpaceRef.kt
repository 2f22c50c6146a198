/*
 * Serializable space reference that needs only an id; a missing number or name decodes as null.
 */
package top.role.android.core.model.topic

import kotlinx.serialization.Serializable

@Serializable
data class MobileTopicSpaceRef(
  val id: String,
  val number: Double? = null,
  val name: String? = null
)
