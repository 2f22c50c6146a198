/*
 * Registers this device's installation remotely, optionally binds or unbinds it, then registers
 * its push token. synchronize reuses the stored identity for every step, stops at the first
 * response that is not ok, and reports that as false rather than throwing.
 */
package top.role.android.core.notification.installation

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.role.android.core.notification.NotificationPermission

class InstallationCoordinator(
    context: Context,
    private val store: InstallationStore,
    private val repository: InstallationRepository,
) {

    private val appContext = context.applicationContext
    /**
     * Serializes synchronize calls so two runs never interleave their requests.
     */
    private val mutex = Mutex()

    enum class Binding { KEEP, BIND, UNBIND }

    /**
     * Returns true only when every attempted request was ok.
     */
    suspend fun synchronize(fcmToken: String?, binding: Binding): Boolean = mutex.withLock {
        try {
            val identity = store.getOrCreate()
            val notificationsEnabled = NotificationPermission.isEnabled(appContext)

            check(
                repository.registerInstallation(
                    identity = identity,
                    platform = "android",
                    appVersion = "2.3",
                    notificationsEnabled = notificationsEnabled,
                ).ok,
            )

            when (binding) {
                Binding.KEEP -> Unit
                Binding.BIND -> check(repository.bindInstallation(identity).ok)
                Binding.UNBIND -> check(repository.unbindInstallation(identity).ok)
            }

            // A null or blank token skips endpoint registration, and the call can still return
            // true.
            if (!fcmToken.isNullOrBlank()) {
                check(
                    repository.registerEndpoint(
                        identity = identity,
                        provider = "fcm",
                        credential = fcmToken,
                    ).ok,
                )
            }

            Log.d(TAG, "Installation synchronized")
            true
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates rather than being reported as a failure.
            throw e
        } catch (_: Exception) {
            Log.w(TAG, "Installation synchronization failed")
            false
        }
    }

    companion object {
        private const val TAG = "TopRoleInstallation"
    }
}
