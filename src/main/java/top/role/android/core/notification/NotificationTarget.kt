/*
 * Serializable description of a notification target: a type string plus optional string
 * parameters.
 */
package top.role.android.core.notification

import kotlinx.serialization.Serializable

@Serializable
data class NotificationTarget(
    val type: String,
    val params: Map<String, String> = emptyMap(),
)
