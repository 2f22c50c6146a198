/*
 * Holds the fixed navigation route for the market order list.
 */
package top.role.android.app.navigation

object MarketOrderListRoute {
  const val route = "market/orders"
}
