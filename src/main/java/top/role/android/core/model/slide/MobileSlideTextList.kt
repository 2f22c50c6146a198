/*
 * Serializable list formatting for slide text, where the type defaults to bullet.
 */
package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any may be absent when decoding.
 */
@Serializable
data class MobileSlideTextList(
    val type: String = "bullet",
    val indent: Double? = null,
    val start: Double? = null,
    val checked: Boolean? = null,
)
