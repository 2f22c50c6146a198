/*
 * Defines the document detail route with an optional topicId query. create adds the query only
 * when topicId is not blank, so create("d1", " ") gives "doc-detail/d1".
 */
package top.role.android.app.navigation

object DocDetailRoute {
  const val base = "doc-detail"
  const val route = "doc-detail/{docId}?topicId={topicId}"

  fun create(docId: String, topicId: String? = null): String {
    val base = "$base/$docId"
    return if (topicId.isNullOrBlank()) base else "$base?topicId=$topicId"
  }

  const val docIdArg = "docId"
  const val topicIdArg = "topicId"
}
