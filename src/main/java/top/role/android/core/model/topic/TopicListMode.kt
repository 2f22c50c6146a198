/*
 * Three topic list modes, each pairing its name with a lowercase string value.
 */
package top.role.android.core.model.topic

enum class TopicListMode(val value: String) {
    Featured("featured"),
    Following("following"),
    Latest("latest"),
}
