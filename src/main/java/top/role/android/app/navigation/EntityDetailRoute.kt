/*
 * Defines the entity detail route with type and id as path segments, so create("t", "1") gives
 * "entity-detail/t/1".
 */
package top.role.android.app.navigation

object EntityDetailRoute {
  const val base = "entity-detail"
  const val route = "$base/{type}/{id}"

  fun create(type: String, id: String): String = "$base/$type/$id"

  const val typeArg = "type"
  const val idArg = "id"
}
