/*
 * Lists the main destinations, each pairing a route with its display label.
 */
package top.role.android.app.navigation

enum class MainDestination(
  val route: String,
  val label: String,
) {
  Day("day", "记录"),
  Discover("discover", "发现"),
  Chat("chat", "聊天"),
  QuickStart("quickstart", "探索"),
}
