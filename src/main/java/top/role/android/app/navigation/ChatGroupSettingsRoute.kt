/*
 * Defines the group settings route, keyed by the conversation id in the path.
 */
package top.role.android.app.navigation

object ChatGroupSettingsRoute {
  const val route = "chat/group/{conversationId}"

  fun create(conversationId: String): String = "chat/group/$conversationId"

  const val conversationIdArg = "conversationId"
}
