/*
 * Registers the quick start tab (探索): the rotating quick-start banner above the engage home
 * (surveys, bounties and market sections, whose "more" links and cards open the routes
 * engageNavGraph registers). The engage home starts only while signed in and online, as the
 * other graphs do; a banner's link opens in the in-app browser, whose route inAppBrowserNavGraph
 * registers.
 */
package top.role.android.feature.main.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import top.role.android.app.navigation.BountyDetailRoute
import top.role.android.app.navigation.BountyListRoute
import top.role.android.app.navigation.InAppBrowserRoute
import top.role.android.app.navigation.MainDestination
import top.role.android.app.navigation.MarketDetailRoute
import top.role.android.app.navigation.MarketListRoute
import top.role.android.app.navigation.SurveyDetailRoute
import top.role.android.app.navigation.SurveyListRoute
import top.role.android.core.model.bounty.MobileBountyListMode
import top.role.android.core.model.market.MobileMarketListMode
import top.role.android.core.model.survey.MobileSurveyListMode
import top.role.android.feature.banner.BannerScreen
import top.role.android.feature.engage.EngageScreen
import top.role.android.feature.engage.EngageViewModel
import top.role.android.feature.engage.EngageViewModelFactory

internal fun NavGraphBuilder.quickStartNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies,
) {
    composable(MainDestination.QuickStart.route) {
        val engageViewModel: EngageViewModel = viewModel(
            factory = remember(dependencies.engageRepository) { EngageViewModelFactory(dependencies.engageRepository) },
        )
        LaunchedEffect(dependencies.authState, dependencies.remoteOnline) {
            engageSessionCheck(dependencies, engageViewModel)
        }
        val engageState by engageViewModel.uiState.collectAsStateWithLifecycle()
        // The engage home is a lazy list, so it takes the height left under the banner rather
        // than sitting in a scrolling column.
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.padding(16.dp)) {
                BannerScreen(
                    repository = dependencies.bannerRepository,
                    onClick = { href ->
                        navController.navigate(InAppBrowserRoute.create(MainDestination.QuickStart.label, href))
                    },
                )
            }
            Box(modifier = Modifier.weight(1f)) {
                EngageScreen(
                    state = engageState,
                    onRetry = engageRetryRef(engageViewModel),
                    onSurveyClick = { navController.navigate(SurveyDetailRoute.create(it)) },
                    onSurveyMore = { navController.navigate(SurveyListRoute.create(MobileSurveyListMode.Featured)) },
                    onBountyClick = { navController.navigate(BountyDetailRoute.create(it)) },
                    onBountyMore = { navController.navigate(BountyListRoute.create(MobileBountyListMode.Featured)) },
                    onMarketClick = { navController.navigate(MarketDetailRoute.create(it)) },
                    onMarketMore = { navController.navigate(MarketListRoute.create(MobileMarketListMode.Featured)) },
                )
            }
        }
    }
}
