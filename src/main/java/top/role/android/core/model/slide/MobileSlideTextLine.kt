/*
 * Serializable single line of slide text: optional style fields and an ordered list of runs.
 */
package top.role.android.core.model.slide

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * When no id is given or decoded, each line gets a fresh random UUID string.
 */
@Serializable
data class MobileSlideTextLine(
    val id: String = UUID.randomUUID().toString(),
    val variant: String? = null,
    val list: MobileSlideTextList? = null,
    val align: String? = null,
    val lineHeight: Double? = null,
    val runs: List<MobileSlideTextRun> = emptyList()
)
