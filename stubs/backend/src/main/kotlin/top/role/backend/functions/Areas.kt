/*
 * Part of the stand-in for the app's servers (DESIGN §4): the list of Convex function areas.
 * An area is a file in this package with a function that registers its functions by the exact
 * names the app passes (prefix "mobile/native/" or "mobile/android/" included); a new area adds
 * its file and one line here.
 */
package top.role.backend.functions

import top.role.backend.FunctionRegistry

val FUNCTION_AREAS: List<(FunctionRegistry) -> Unit> = listOf(
    ::registerAccountFunctions,
    ::registerChatFunctions,
    ::registerImageFunctions,
    ::registerCreditFunctions,
    ::registerMembershipFunctions,
    ::registerNotificationFunctions,
    ::registerExploreFunctions,
    ::registerNoteFunctions,
    ::registerDiscoverFunctions,
    ::registerEngagementFunctions,
)
