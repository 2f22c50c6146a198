/*
 * Holds one serializable span of slide text with an optional mark; the id defaults to a fresh
 * random UUID string.
 */
package top.role.android.core.model.slide

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class MobileSlideTextRun(
  val id: String = UUID.randomUUID().toString(),
  val text: String = "",
  val mark: MobileSlideTextMark? = null,
)
