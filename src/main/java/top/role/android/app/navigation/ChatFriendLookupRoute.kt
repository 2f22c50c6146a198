/*
 * Holds the fixed navigation route for the chat friend lookup screen.
 */
package top.role.android.app.navigation

object ChatFriendLookupRoute {
  const val route = "chat/friend-lookup"
}
