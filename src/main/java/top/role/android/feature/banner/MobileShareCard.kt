/*
 * Serializable card with required id, title and text; author, ctaLabel and ctaHref default to
 * null.
 */
package top.role.android.feature.banner

import kotlinx.serialization.Serializable

@Serializable
data class MobileShareCard(
    val id: String,
    val title: String,
    val text: String,
    val author: String? = null,
    val ctaLabel: String? = null,
    val ctaHref: String? = null,
)
