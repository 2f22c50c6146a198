/*
 * Holds the fixed navigation route for the discover topics list.
 */
package top.role.android.app.navigation

object TopicListRoute {
    const val route = "discover/topics"
}
