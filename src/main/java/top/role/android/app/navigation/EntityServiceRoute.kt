/*
 * Defines the entity service route from a space id, a mode of mine or managed, and an optional
 * serviceId query. Ids are URI-encoded when paths are built.
 */
package top.role.android.app.navigation

import android.net.Uri

object EntityServiceRoute {
  private const val base = "entity-service"
  const val route = "$base/{spaceId}/{mode}?serviceId={serviceId}"

  fun create(spaceId: String, isManager: Boolean, serviceId: String? = null): String {
    val mode = if (isManager) MODE_MANAGED else MODE_MINE
    val encodedSpaceId = Uri.encode(spaceId)
    val base = "$base/$encodedSpaceId/$mode"
    // A null or blank serviceId drops the query, so create("s 1", true) gives
    // "entity-service/s%201/managed".
    return if (serviceId.isNullOrBlank()) base else "$base?$serviceIdArg=${Uri.encode(serviceId)}"
  }

  const val MODE_MINE = "mine"
  const val MODE_MANAGED = "managed"

  const val spaceIdArg = "spaceId"
  const val modeArg = "mode"
  const val serviceIdArg = "serviceId"
}
