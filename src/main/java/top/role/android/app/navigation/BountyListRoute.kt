/*
 * Defines the bounty list route and fills the mode slot with the mode's value string.
 */
package top.role.android.app.navigation

import top.role.android.core.model.bounty.MobileBountyListMode

object BountyListRoute {
  const val route = "bounty/list/{mode}"

  fun create(mode: MobileBountyListMode): String = "bounty/list/${mode.value}"

  const val modeArg = "mode"
}
