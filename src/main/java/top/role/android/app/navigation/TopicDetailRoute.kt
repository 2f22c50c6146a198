/*
 * Defines the topic detail route with a required id segment and an optional publishId query, and
 * builds matching paths.
 */
package top.role.android.app.navigation

object TopicDetailRoute {
    const val base = "topic-detail"
    const val idArg = "id"
    const val publishIdArg = "publishId"
    const val route = "$base/{$idArg}?$publishIdArg={$publishIdArg}"

    fun create(id: String, publishId: String? = null): String = buildString {
        append(base)
        append("/")
        append(id)
        // A null or blank publishId omits the query, so create("42") gives topic-detail/42.
        if (!publishId.isNullOrBlank()) append("?$publishIdArg=$publishId")
    }
}
