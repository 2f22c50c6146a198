/*
 * Keeps the remote installation in step with the app: while online it synchronizes once at start
 * and again whenever the binding, the signed-in user or the FCM token changes. The token is asked
 * of Firebase once; until one arrives, synchronizing skips the endpoint.
 */
package top.role.android.core.notification.installation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import top.role.android.core.notification.fcm.FcmTokenManager

@Composable
fun InstallationLifecycle(
    coordinator: InstallationCoordinator,
    isOnline: Boolean,
    binding: InstallationCoordinator.Binding,
    remoteUserId: String?,
) {
    val fcmToken by FcmTokenManager.token.collectAsState()

    LaunchedEffect(Unit) {
        FcmTokenManager.refresh()
    }

    // A change of any key cancels a run still in flight and starts a new one; offline, nothing runs.
    LaunchedEffect(coordinator, isOnline, binding, remoteUserId, fcmToken) {
        if (!isOnline) return@LaunchedEffect
        coordinator.synchronize(fcmToken, binding)
    }
}
