/*
 * Holds a serializable inline link; only href is required, since omitted title or openInNewTab
 * decode as null.
 */
package top.role.android.core.model.content

import kotlinx.serialization.Serializable

@Serializable
data class MobileInlineLink(
    val href: String,
    val title: String? = null,
    val openInNewTab: Boolean? = null,
)
