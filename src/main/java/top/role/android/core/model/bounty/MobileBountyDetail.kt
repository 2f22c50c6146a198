/*
 * Holds one bounty's detail as an immutable value that kotlinx.serialization can decode from and
 * encode to its wire format.
 */
package top.role.android.core.model.bounty

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input and take those defaults; id, title, kind and
 * status have none, so decoding fails when any of them is missing.
 */
@Serializable
data class MobileBountyDetail(
    val id: String,
    val title: String,
    val description: String = "",
    val content: String = "",
    val kind: String,
    val status: String,
    val visibility: String = "public",
    val rewardC: Double = 0.0,
    val reward: String = "",
    val allowMultipleSubmissions: Boolean = false,
    val deadlineAt: Double = 0.0,
    val deadlineLabel: String = "",
    val expired: Boolean = false,
    val ownedByMe: Boolean = false,
    val taken: Boolean = false,
    val takeStatus: String? = null,
    val references: List<MobileBountyReference> = emptyList(),
    val createdAt: Double = 0.0,
    val updatedAt: Double = 0.0,
)
