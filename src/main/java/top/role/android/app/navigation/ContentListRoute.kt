/*
 * Holds the fixed navigation route for the discover content list.
 */
package top.role.android.app.navigation

object ContentListRoute {
  const val route = "discover/content"
}
