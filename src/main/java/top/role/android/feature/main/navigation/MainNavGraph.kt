/*
 * Builds the app's main navigation graph: one NavHost that opens on the Day destination, with each
 * feature adding its own routes through a NavGraphBuilder extension. The caller supplies the
 * shared dependencies, the user preferences and the sign-in callbacks, and each graph gets only
 * the pieces it needs. Preference values stay with the caller, and changes made in settings go
 * back out through the change lambdas.
 */
package top.role.android.feature.main.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import top.role.android.app.navigation.InAppBrowserRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.core.preferences.AppAppearance
import top.role.android.core.preferences.DocReadingPreset
import top.role.android.core.preferences.WeekStart
import top.role.android.feature.browse.pdf.PdfDocumentLoader

@Composable
fun MainNavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    dependencies: MainNavigationDependencies,
    pdfDocumentLoader: PdfDocumentLoader,
    appearance: AppAppearance,
    weekStart: WeekStart,
    docReadingPreset: DocReadingPreset,
    onAppearanceChange: (AppAppearance) -> Unit,
    onWeekStartChange: (WeekStart) -> Unit,
    onDocReadingPresetChange: (DocReadingPreset) -> Unit,
    onLogin: () -> Unit,
    onRetryAuth: () -> Unit,
    onRestoreAuth: suspend () -> Boolean,
    onReSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // The start route must be registered by one of the graphs below, or NavHost fails when it
    // builds the graph.
    NavHost(
        navController = navController,
        startDestination = MainDestination.Day.route,
        modifier = modifier,
    ) {
        // The day graph reads the same week-start value that settings edits.
        dayNavGraph(navController, dependencies, weekStart)
        discoverNavGraph(navController, dependencies, onLogin, onRetryAuth, onReSignIn)
        docDetailNavGraph(navController, dependencies, docReadingPreset)
        entityServiceNavGraph(navController, dependencies)
        chatNavGraph(navController, dependencies, onLogin, onRetryAuth, onReSignIn)
        engageNavGraph(navController, dependencies, onLogin, onRetryAuth, onReSignIn)
        accountNavGraph(navController, dependencies, onRestoreAuth, onLogin, onRetryAuth, onReSignIn, onSignOut)
        // Quick start gets the dependencies for its banner and engage home.
        quickStartNavGraph(navController, dependencies)
        // Settings gets no navController; its terms and privacy links are lambdas that push the
        // in-app browser route with a page title and an address.
        settingsNavGraph(
            appearance = appearance,
            weekStart = weekStart,
            docReadingPreset = docReadingPreset,
            onAppearanceChange = onAppearanceChange,
            onWeekStartChange = onWeekStartChange,
            onDocReadingPresetChange = onDocReadingPresetChange,
            appVersion = "2.3",
            onOpenTerms = {
                navController.navigate(InAppBrowserRoute.create("用户协议", "https://site.example/home/term"))
            },
            onOpenPrivacy = {
                navController.navigate(InAppBrowserRoute.create("隐私政策", "https://site.example/home/privacy"))
            },
        )
        // Settings' terms and privacy links can only open if this browser graph is registered.
        inAppBrowserNavGraph(navController)
        pdfReaderNavGraph(navController, pdfDocumentLoader)
        noteAdoptionNavGraph(navController, dependencies)
    }
}
