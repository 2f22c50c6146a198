/*
 * Serializable result: a success flag plus an optional, nullable created flag.
 */
package top.role.android.core.notification.installation

import kotlinx.serialization.Serializable

@Serializable
public data class InstallationResult(
    val ok: Boolean,
    val created: Boolean? = null,
)
