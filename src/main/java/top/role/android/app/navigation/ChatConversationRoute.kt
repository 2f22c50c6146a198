/*
 * Defines the chat conversation route, so create("c1") gives "chat/conversation/c1".
 */
package top.role.android.app.navigation

object ChatConversationRoute {
  const val route = "chat/conversation/{conversationId}"

  fun create(conversationId: String): String = "chat/conversation/$conversationId"

  const val conversationIdArg = "conversationId"
}
