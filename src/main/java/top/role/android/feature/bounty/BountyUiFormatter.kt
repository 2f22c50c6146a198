/*
 * Maps bounty kind codes to Chinese display labels, passing unknown kinds through unchanged.
 */
package top.role.android.feature.bounty

fun bountyKindLabel(kind: String): String = when (kind) {
    "task" -> "任务"
    "article" -> "作品"
    "person" -> "招募"
    else -> kind
}
