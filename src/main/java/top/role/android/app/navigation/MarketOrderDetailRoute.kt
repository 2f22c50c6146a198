/*
 * Defines the market order detail route, keyed by the order id.
 */
package top.role.android.app.navigation

object MarketOrderDetailRoute {
  const val route = "market/orders/{orderId}"

  fun create(orderId: String): String = "market/orders/$orderId"

  const val orderIdArg = "orderId"
}
