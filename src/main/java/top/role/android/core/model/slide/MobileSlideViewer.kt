/*
 * Holds serializable viewer state; by default every flag is false and userId is null.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideViewer(
  val isAuthed: Boolean = false,
  val userId: String? = null,
  val canAsk: Boolean = false,
  val canEdit: Boolean = false,
)
