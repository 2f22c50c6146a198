/*
 * Turns a pending notification payload into navigation once the nav host is ready. The effect asks
 * NotificationResolver for a decision based on the current auth state and remote connectivity. It
 * then waits, drops the payload, or navigates to the resolved destination. Reject and Ready both
 * report the notification id through onConsumed so the caller can clear it, while Wait leaves the
 * payload pending for a later key change.
 */
package top.role.android.feature.main.navigation

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import top.role.android.app.navigation.ChatConversationRoute
import top.role.android.app.navigation.EntityServiceRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.core.auth.AuthState
import top.role.android.core.notification.NotificationDestination
import top.role.android.core.notification.NotificationPayload
import top.role.android.core.notification.NotificationResolution
import top.role.android.core.notification.NotificationResolver

@Composable
fun NotificationNavigation(
    navController: NavHostController,
    pendingNotification: NotificationPayload?,
    authState: AuthState,
    remoteOnline: Boolean,
    navigationReady: Boolean,
    onConsumed: (String) -> Unit
) {
    // Any change in these keys cancels and restarts the effect, so a Wait outcome is re-evaluated
    // when auth or connectivity changes.
    LaunchedEffect(pendingNotification, authState, remoteOnline, navigationReady) {
        val safePayload = pendingNotification ?: return@LaunchedEffect
        // Returning without consuming keeps the payload pending; the effect runs again when
        // navigationReady turns true.
        if (!navigationReady) return@LaunchedEffect
        when (val resolution = NotificationResolver.resolve(safePayload, authState, remoteOnline)) {
            NotificationResolution.Wait -> Unit
            NotificationResolution.Reject -> {
                Log.d("TopRoleNotification", "Notification rejected")
                onConsumed(safePayload.notificationId)
            }
            is NotificationResolution.Ready -> {
                try {
                    navigateNotificationDestination(navController, resolution.destination)
                    Log.d("TopRoleNotification", "Notification navigation completed")
                } catch (exception: Exception) {
                    Log.e("TopRoleNotification", "Notification navigation failed", exception)
                } finally {
                    // Consuming in finally clears the payload even when navigation threw, so a
                    // failing destination is not retried on every later key change.
                    onConsumed(safePayload.notificationId)
                }
            }
        }
    }
}

private fun navigateNotificationDestination(
    navController: NavHostController,
    destination: NotificationDestination
) {
    when (destination) {
        // No route change is needed here, and the caller still consumes the notification.
        NotificationDestination.OpenApp -> Unit

        NotificationDestination.ExploreHome -> {
            navController.navigate(MainDestination.QuickStart.route) {
                launchSingleTop = true
            }
        }

        is NotificationDestination.SpaceServiceDetail ->
            navController.navigate(
                EntityServiceRoute.create(
                    destination.spaceId,
                    destination.mode == "managed",
                    destination.serviceId
                )
            )

        is NotificationDestination.ChatConversation -> {
            // The chat screen is pushed first so the conversation sits above it on the back stack,
            // and launchSingleTop avoids stacking a second copy when it is already on top.
            navController.navigate(MainDestination.Chat.route) {
                launchSingleTop = true
            }
            navController.navigate(
                ChatConversationRoute.create(destination.conversationId)
            ) {
                launchSingleTop = true
            }
        }
    }
}
