/*
 * Holds the fixed navigation route for the settings screen.
 */
package top.role.android.app.navigation

object SettingsRoute {
    const val route = "settings"
}
