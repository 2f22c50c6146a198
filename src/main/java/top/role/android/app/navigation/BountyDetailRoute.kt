/*
 * Defines the bounty detail route, so create("b1") gives "bounty/detail/b1".
 */
package top.role.android.app.navigation

object BountyDetailRoute {
  const val route = "bounty/detail/{bountyId}"

  fun create(bountyId: String): String = "bounty/detail/$bountyId"

  const val bountyIdArg = "bountyId"
}
