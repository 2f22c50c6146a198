/*
 * Holds the fixed navigation route for the chat friends screen.
 */
package top.role.android.app.navigation

object ChatFriendsRoute {
  const val route = "chat/friends"
}
