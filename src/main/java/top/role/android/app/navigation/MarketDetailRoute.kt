/*
 * Defines the market listing detail route, keyed by the listing id.
 */
package top.role.android.app.navigation

object MarketDetailRoute {
  const val route = "market/detail/{listingId}"

  fun create(listingId: String): String = "market/detail/$listingId"

  const val listingIdArg = "listingId"
}
