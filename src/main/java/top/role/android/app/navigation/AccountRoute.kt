/*
 * Holds the fixed navigation route for the account screen.
 */
package top.role.android.app.navigation

object AccountRoute {
  const val route = "account"
}
