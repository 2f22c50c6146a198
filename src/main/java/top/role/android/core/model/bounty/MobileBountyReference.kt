/*
 * Serializable label and URL pair; missing fields decode as empty strings.
 */
package top.role.android.core.model.bounty

import kotlinx.serialization.Serializable

@Serializable
data class MobileBountyReference(
    val label: String = "",
    val url: String = "",
)
