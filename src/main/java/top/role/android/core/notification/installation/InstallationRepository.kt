/*
 * Runs notification-installation mutations on a Convex backend. Each suspend method puts the
 * installation's id and secret, plus any call-specific fields, into an argument map and sends it
 * to a named mutation through the raw client. The reply is returned as an InstallationResult. No
 * state is kept between calls.
 */
package top.role.android.core.notification.installation

import dev.convex.android.mutation
import top.role.android.core.convex.ConvexMobileClient

class InstallationRepository(
    private val convexClient: ConvexMobileClient,
) {
    /**
     * Sends the platform, app version and notifications flag with the credentials; map keys must
     * match the mutation's argument names exactly.
     */
    suspend fun registerInstallation(
        identity: InstallationIdentity,
        platform: String,
        appVersion: String,
        notificationsEnabled: Boolean,
    ): InstallationResult =
        convexClient.rawClient.mutation(
            "notification/installations:registerInstallation",
            mapOf(
                "installationId" to identity.installationId,
                "installationSecret" to identity.installationSecret,
                "platform" to platform,
                "appVersion" to appVersion,
                "notificationsEnabled" to notificationsEnabled,
            ),
        )

    /**
     * Attaches a push credential for the given provider, authenticated by the same id and secret
     * pair.
     */
    suspend fun registerEndpoint(
        identity: InstallationIdentity,
        provider: String,
        credential: String,
    ): InstallationResult =
        convexClient.rawClient.mutation(
            "notification/endpoints:registerEndpoint",
            mapOf(
                "installationId" to identity.installationId,
                "installationSecret" to identity.installationSecret,
                "provider" to provider,
                "credential" to credential,
            ),
        )

    /**
     * Unlike its siblings, targets a function under the mobile/native path, sending only id and
     * secret.
     */
    suspend fun bindInstallation(identity: InstallationIdentity): InstallationResult =
        convexClient.rawClient.mutation(
            "mobile/native/notification/bind:bindInstallation",
            mapOf(
                "installationId" to identity.installationId,
                "installationSecret" to identity.installationSecret,
            ),
        )

    /**
     * Sends the same two fields as bindInstallation to the separate unbind mutation.
     */
    suspend fun unbindInstallation(identity: InstallationIdentity): InstallationResult =
        convexClient.rawClient.mutation(
            "notification/installations:unbindInstallation",
            mapOf(
                "installationId" to identity.installationId,
                "installationSecret" to identity.installationSecret,
            ),
        )
}
