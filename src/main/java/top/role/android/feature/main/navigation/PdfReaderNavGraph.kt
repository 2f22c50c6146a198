/*
 * Registers the PDF reader screen under a route whose title, url and assetId are all optional
 * query arguments. The screen receives them as strings, along with the shared PdfDocumentLoader,
 * and pops the back stack when it exits.
 */
package top.role.android.feature.main.navigation

import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.NavGraphBuilder
import top.role.android.feature.browse.pdf.PdfDocumentLoader
import top.role.android.feature.browse.pdf.PdfReaderRouteScreen

fun NavGraphBuilder.pdfReaderNavGraph(
    navController: NavHostController,
    pdfDocumentLoader: PdfDocumentLoader
) {
    // Because every argument is a query parameter, a bare "pdf_reader" route also matches and
    // falls back to the defaults.
    composable(
        route = "pdf_reader?title={title}&url={url}&assetId={assetId}",
        arguments = listOf(
            navArgument("title") {
                type = NavType.StringType
                defaultValue = "PDF \u6587\u4ef6"
            },
            navArgument("url") {
                type = NavType.StringType
                // With empty defaults, an omitted url or assetId reaches the screen as an empty
                // string, never null.
                defaultValue = ""
            },
            navArgument("assetId") {
                type = NavType.StringType
                defaultValue = ""
            }
        )
    ) { backStack ->
        PdfReaderRouteScreen(
            title = backStack.arguments?.getString("title").orEmpty(),
            url = backStack.arguments?.getString("url").orEmpty(),
            assetId = backStack.arguments?.getString("assetId").orEmpty(),
            loader = pdfDocumentLoader,
            onBack = { navController.popBackStack() }
        )
    }
}
