/*
 * Holds the fixed navigation route for the account password screen.
 */
package top.role.android.app.navigation

object AccountPasswordRoute {
  const val route = "account/password"
}
