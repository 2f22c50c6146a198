/*
 * Defines the market list route and fills the mode slot with the mode's value string.
 */
package top.role.android.app.navigation

import top.role.android.core.model.market.MobileMarketListMode

object MarketListRoute {
  const val route = "market/list/{mode}"

  fun create(mode: MobileMarketListMode): String = "market/list/${mode.value}"

  const val modeArg = "mode"
}
