/*
 * The stored identity of this app installation: a random id and the secret that proves it. The
 * store keeps it as JSON, and every installation mutation sends both fields.
 */
package top.role.android.core.notification.installation

import kotlinx.serialization.Serializable

@Serializable
data class InstallationIdentity(
    val installationId: String,
    val installationSecret: String,
)
