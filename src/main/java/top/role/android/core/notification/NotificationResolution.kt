/*
 * Outcome of resolving a notification: open a destination, retry later, or drop it.
 */
package top.role.android.core.notification

sealed interface NotificationResolution {
    data class Ready(val destination: NotificationDestination) : NotificationResolution
    data object Wait : NotificationResolution
    data object Reject : NotificationResolution
}
