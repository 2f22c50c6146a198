/*
 * Defines the reference preview route. Service id, target type, target id and source fill four
 * path segments in that fixed order, and create must get its arguments in that same order.
 */
package top.role.android.app.navigation

object EntityServiceReferencePreviewRoute {
  private const val base = "entity-service/reference-preview"
  const val route = "$base/{serviceId}/{targetType}/{targetId}/{source}"

  fun create(serviceId: String, targetType: String, targetId: String, source: String): String =
    "$base/$serviceId/$targetType/$targetId/$source"

  const val serviceIdArg = "serviceId"
  const val targetTypeArg = "targetType"
  const val targetIdArg = "targetId"
  const val sourceArg = "source"
}
