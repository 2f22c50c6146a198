/*
 * Part of the stand-in for the app's servers (DESIGN §4): push registration - this device's
 * installation, its binding to the signed-in user and its FCM endpoint (InstallationRepository).
 * Nothing is pushed; the records are kept for the session and for tests to read.
 *
 *   mutation notification/installations:registerInstallation
 *            {installationId, installationSecret, platform, appVersion, notificationsEnabled}
 *            -> {ok, created}  (created: a new installation; a known id with another secret: ok false)
 *   mutation mobile/native/notification/bind:bindInstallation {installationId, installationSecret}
 *            -> {ok}  binds the installation to the caller (no caller: APP_NOT_AUTHENTICATED)
 *   mutation notification/installations:unbindInstallation {installationId, installationSecret}
 *            -> {ok}  removes the binding
 *   mutation notification/endpoints:registerEndpoint
 *            {installationId, installationSecret, provider ("fcm"), credential (the FCM token)}
 *            -> {ok, created}  (one endpoint per installation and provider; a new token replaces the old)
 * Unknown installation or wrong secret: {ok:false}.
 *
 * Tables:
 *   "installations"         {id (= installationId), installationSecret, platform, appVersion,
 *                            notificationsEnabled, userId? (bound user), boundAt?, createdAt, updatedAt}
 *   "notificationEndpoints" {id, installationId, provider, credential, createdAt, updatedAt}
 */
package top.role.backend.functions

import kotlinx.serialization.json.JsonObject
import top.role.backend.FunctionCall
import top.role.backend.FunctionRegistry
import top.role.backend.jsonOf
import top.role.backend.string
import top.role.backend.with

private const val INSTALLATIONS = "installations"
private const val NOTIFICATION_ENDPOINTS = "notificationEndpoints"

fun registerNotificationFunctions(functions: FunctionRegistry) {
    functions.mutation("notification/installations:registerInstallation") { call ->
        val id = call.requireString("installationId").trim()
        val secret = call.requireString("installationSecret")
        if (id.isEmpty() || secret.isEmpty()) return@mutation jsonOf("ok" to false)
        val table = call.store.table(INSTALLATIONS)
        val now = System.currentTimeMillis()
        val fields = mapOf(
            "platform" to call.string("platform").orEmpty(),
            "appVersion" to call.string("appVersion").orEmpty(),
            "notificationsEnabled" to (call.bool("notificationsEnabled") == true),
            "updatedAt" to now,
        )
        val existing = table.get(id)
        when {
            existing == null -> {
                table.insert(jsonOf("id" to id, "installationSecret" to secret, "createdAt" to now).with(fields))
                jsonOf("ok" to true, "created" to true)
            }
            existing.string("installationSecret") != secret -> jsonOf("ok" to false)
            else -> {
                table.patch(id, fields)
                jsonOf("ok" to true, "created" to false)
            }
        }
    }

    functions.mutation("mobile/native/notification/bind:bindInstallation") { call ->
        val userId = call.requireUser().string("id")!!
        val installation = installation(call) ?: return@mutation jsonOf("ok" to false)
        val now = System.currentTimeMillis()
        call.store.table(INSTALLATIONS).patch(
            installation.string("id")!!,
            "userId" to userId,
            "boundAt" to now,
            "updatedAt" to now,
        )
        jsonOf("ok" to true)
    }

    functions.mutation("notification/installations:unbindInstallation") { call ->
        val installation = installation(call) ?: return@mutation jsonOf("ok" to false)
        call.store.table(INSTALLATIONS).patch(
            installation.string("id")!!,
            "userId" to null,
            "boundAt" to null,
            "updatedAt" to System.currentTimeMillis(),
        )
        jsonOf("ok" to true)
    }

    functions.mutation("notification/endpoints:registerEndpoint") { call ->
        val installation = installation(call) ?: return@mutation jsonOf("ok" to false)
        val provider = call.string("provider")?.trim().orEmpty()
        val credential = call.string("credential")?.trim().orEmpty()
        if (provider.isEmpty() || credential.isEmpty()) return@mutation jsonOf("ok" to false)
        val installationId = installation.string("id")!!
        val table = call.store.table(NOTIFICATION_ENDPOINTS)
        val now = System.currentTimeMillis()
        val existing = table.first { it.string("installationId") == installationId && it.string("provider") == provider }
        if (existing == null) {
            table.insert(
                jsonOf(
                    "installationId" to installationId,
                    "provider" to provider,
                    "credential" to credential,
                    "createdAt" to now,
                    "updatedAt" to now,
                ),
            )
            jsonOf("ok" to true, "created" to true)
        } else {
            table.patch(existing.string("id")!!, "credential" to credential, "updatedAt" to now)
            jsonOf("ok" to true, "created" to false)
        }
    }
}

/** The installation named by the call's id, when the secret matches; otherwise null. */
private fun installation(call: FunctionCall): JsonObject? {
    val id = call.string("installationId")?.trim().orEmpty()
    val secret = call.string("installationSecret").orEmpty()
    val found = call.store.table(INSTALLATIONS).get(id) ?: return null
    return found.takeIf { secret.isNotEmpty() && it.string("installationSecret") == secret }
}
