/*
 * Registers an in-app browser destination that takes a title and a url as optional query
 * arguments. It pops the back stack when the screen asks to go back.
 */
package top.role.android.feature.main.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import top.role.android.feature.browse.InAppBrowserScreen

internal fun NavGraphBuilder.inAppBrowserNavGraph(navController: NavHostController) {
    // Both arguments default to empty strings, so navigating to browser?url=x shows that page with
    // an empty title.
    composable(
        route = "browser?title={title}&url={url}",
        arguments = listOf(
            navArgument("title") { type = NavType.StringType; defaultValue = "" },
            navArgument("url") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { backStackEntry ->
        val title = backStackEntry.arguments?.getString("title").orEmpty()
        // Whether the arguments bundle or the key is missing, orEmpty turns the result into an
        // empty string, never null.
        val encodedUrl = backStackEntry.arguments?.getString("url").orEmpty()
        val url = encodedUrl
        InAppBrowserScreen(
            title = title,
            url = url,
            onBack = { navController.popBackStack() },
        )
    }
}
