/*
 * Builds the navigation pattern and concrete path for a space's membership screen.
 */
package top.role.android.app.navigation

object MembershipRoute {
    const val spaceIdArg = "spaceId"
    const val route = "membership/{$spaceIdArg}"

    fun create(spaceId: String): String = "membership/$spaceId"
}
