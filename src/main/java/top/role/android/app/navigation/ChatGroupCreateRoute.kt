/*
 * Holds the fixed navigation route for the chat group creation screen.
 */
package top.role.android.app.navigation

object ChatGroupCreateRoute {
  const val route = "chat/group-create"
}
