/*
 * Registers the quick start tab (探索). MainNavGraph hands it only the banner repository, so the
 * page shows the rotating quick-start banner; a banner's link opens in the in-app browser, whose
 * route inAppBrowserNavGraph registers.
 */
package top.role.android.feature.main.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import top.role.android.app.navigation.InAppBrowserRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.feature.banner.BannerRepository
import top.role.android.feature.banner.BannerScreen

internal fun NavGraphBuilder.quickStartNavGraph(
    navController: NavHostController,
    bannerRepository: BannerRepository,
) {
    composable(MainDestination.QuickStart.route) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            BannerScreen(
                repository = bannerRepository,
                onClick = { href ->
                    navController.navigate(InAppBrowserRoute.create(MainDestination.QuickStart.label, href))
                },
            )
        }
    }
}
