/*
 * Holds the fixed navigation route for the credits screen.
 */
package top.role.android.app.navigation

object CreditsRoute {
  const val route = "credits"
}
