/*
 * Registers two Compose navigation destinations: a service screen for one space and mode, and a
 * preview screen for one reference attached to a service. Each destination reads its route
 * arguments as strings, checks them, and uses them to key and build a view model from the shared
 * dependencies. The service screen sends user actions to its view model. When a selected reference
 * can be resolved, it navigates to the preview route, and the preview can in turn open the PDF
 * reader route. Both destinations pop the back stack to go back.
 */
package top.role.android.feature.main.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.compose.runtime.saveable.rememberSaveable
import top.role.android.app.navigation.EntityServiceReferencePreviewRoute
import top.role.android.app.navigation.PdfReaderRoute
import top.role.android.core.auth.AuthState
import top.role.android.feature.entity.service.EntityServiceReferencePreviewScreen
import top.role.android.feature.entity.service.EntityServiceReferencePreviewViewModel
import top.role.android.feature.entity.service.EntityServiceReferencePreviewViewModelFactory
import top.role.android.feature.entity.service.EntityServiceReferenceSource
import top.role.android.feature.entity.service.EntityServiceReferenceType
import top.role.android.feature.entity.service.EntityServiceScreen
import top.role.android.feature.entity.service.EntityServiceViewModel
import top.role.android.feature.entity.service.EntityServiceViewModelFactory

/**
 * Extension on NavGraphBuilder, so it must be called inside a NavHost graph builder; both
 * destinations share navController for moves between screens and dependencies for repositories and
 * auth and online state.
 */
@Suppress("LongMethod")
fun NavGraphBuilder.entityServiceNavGraph(
    navController: NavHostController,
    dependencies: MainNavigationDependencies
) {
    // spaceId and mode are required path segments while serviceId is an optional query, so
    // "entity-service/s1/edit" matches with serviceId null.
    composable(
        route = "entity-service/{spaceId}/{mode}?serviceId={serviceId}",
        arguments = listOf(
            navArgument("spaceId") { type = NavType.StringType },
            navArgument("mode") { type = NavType.StringType },
            navArgument("serviceId") {
                type = NavType.StringType
                // Nullable with a null default lets the route match when the serviceId query is
                // absent.
                nullable = true
                defaultValue = null
            }
        )
    ) { backStackEntry ->
        val spaceId = backStackEntry.arguments?.getString("spaceId").orEmpty()
        // Missing arguments become empty strings instead of failing, so the factory can receive ""
        // for spaceId or mode.
        val mode = backStackEntry.arguments?.getString("mode").orEmpty()
        // A blank query value such as "?serviceId=" is treated like no preferred service, so
        // nothing is auto-opened.
        val preferredServiceId = backStackEntry.arguments
            ?.getString("serviceId")
            ?.takeIf(String::isNotBlank)
        // The key holds only spaceId and mode, so a different preferred serviceId reuses the same
        // view model instance.
        val viewModel: EntityServiceViewModel = viewModel(
            key = "entity-service:$spaceId:$mode",
            factory = remember(spaceId, mode, dependencies.entityServiceRepository) {
                // Remembered so a new factory is built only when spaceId, mode or the repository
                // changes.
                EntityServiceViewModelFactory(
                    spaceId = spaceId,
                    initialMode = mode,
                    repository = dependencies.entityServiceRepository
                )
            }
        )
        // Collection pauses while the lifecycle is below STARTED.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        // Ensures the service passed via the route is opened only once per preferred id.
        var hasOpenedPreferredService by rememberSaveable(
            preferredServiceId
        ) { mutableStateOf(false) }

        // Re-runs whenever any key changes, for example when remoteOnline flips: signed in and
        // online starts the view model (a second start does nothing), anything else stops it with
        // a message.
        LaunchedEffect(
            viewModel,
            dependencies.authState,
            dependencies.remoteOnline,
            preferredServiceId
        ) {
            if (dependencies.authState !is AuthState.SignedIn || !dependencies.remoteOnline) {
                viewModel.setUnavailable("登录并连接网络后可查看服务请求")
                return@LaunchedEffect
            }
            viewModel.start()
            // The flag is saveable and keyed by preferredServiceId, so later runs of this effect
            // and configuration changes do not reopen the same service.
            if (!preferredServiceId.isNullOrBlank() && !hasOpenedPreferredService) {
                viewModel.openDetail(preferredServiceId)
                hasOpenedPreferredService = true
            }
        }

        // Callbacks after onReferenceSelected are passed by position and must follow the parameter
        // order of EntityServiceScreen; the last one pops the back stack.
        EntityServiceScreen(
            uiState = uiState,
            contentPickerRepository = dependencies.contentPickerRepository,
            assetUploadService = dependencies.assetUploadService,
            onReferenceSelected = { reference, source ->
                val currentServiceId = uiState.selectedServiceId
                val normalizedTargetId = reference.targetId?.trim()?.takeIf(String::isNotEmpty)
                val targetType = EntityServiceReferenceType.values().firstOrNull {
                    // Matches the raw type string against the enum values. An unknown type gives
                    // null and the click does nothing. The target id is trimmed, so " a1 " becomes
                    // "a1" and a whitespace-only id becomes null.
                    it.value == reference.targetType
                }
                if (currentServiceId != null && normalizedTargetId != null && targetType != null) {
                    // uiState is read through its delegate inside the click handler, so the
                    // selected service is the one current when the reference is clicked.
                    navController.navigate(
                        EntityServiceReferencePreviewRoute.create(
                            currentServiceId,
                            targetType.value,
                            normalizedTargetId,
                            source.value
                        )
                    )
                }
            },
            viewModel::retry,
            viewModel::openDetail,
            viewModel::closeDetail,
            viewModel::retryDetail,
            viewModel::submitService,
            viewModel::consumeCreatedService,
            viewModel::clearSubmitError,
            viewModel::withdrawService,
            viewModel::markInReview,
            viewModel::acceptService,
            viewModel::declineService,
            viewModel::closeService,
            viewModel::clearActionError,
            { navController.popBackStack() }
        )
    }

    // All four segments are required; the first destination fills them with the service id, the
    // enum value strings and the trimmed target id.
    composable(
        route = "entity-service/reference-preview/{serviceId}/{targetType}/{targetId}/{source}",
        arguments = listOf(
            navArgument("serviceId") { type = NavType.StringType },
            navArgument("targetType") { type = NavType.StringType },
            navArgument("targetId") { type = NavType.StringType },
            navArgument("source") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val serviceId = backStackEntry.arguments?.getString("serviceId").orEmpty()
        // Missing arguments become empty strings, and the check below rejects them.
        val targetTypeValue = backStackEntry.arguments?.getString("targetType").orEmpty()
        val targetId = backStackEntry.arguments?.getString("targetId").orEmpty()
        val sourceValue = backStackEntry.arguments?.getString("source").orEmpty()
        // Reverse lookup by value string; an unknown type or source gives null and leads to the
        // fallback branch.
        val targetType = EntityServiceReferenceType.values().firstOrNull { it.value == targetTypeValue }
        val source = EntityServiceReferenceSource.values().firstOrNull { it.value == sourceValue }

        // A view model is built only when every argument is usable; otherwise a placeholder is
        // shown.
        if (serviceId.isNotBlank() && targetId.isNotBlank() && targetType != null && source != null) {
            // The key encodes all four arguments, so each service and target pair gets its own
            // view model.
            val viewModel: EntityServiceReferencePreviewViewModel = viewModel(
                key = "entity-service-reference:$serviceId:${targetType.value}:$targetId:${source.value}",
                factory = remember(
                    serviceId,
                    targetType,
                    targetId,
                    source,
                    dependencies.entityServiceRepository,
                    dependencies.imageRepository
                ) {
                    EntityServiceReferencePreviewViewModelFactory(
                        serviceId,
                        targetType,
                        targetId,
                        source,
                        dependencies.entityServiceRepository,
                        dependencies.imageRepository
                    )
                }
            )
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Keyed on the view model, so start runs when this screen enters composition and stop
            // runs when it leaves or the instance changes.
            DisposableEffect(viewModel) {
                viewModel.start()
                onDispose {
                    viewModel.stop()
                }
            }
            // The fourth callback opens the PDF reader with the title, URL and asset id it is
            // given; the last one pops the back stack.
            EntityServiceReferencePreviewScreen(
                uiState,
                viewModel::retry,
                viewModel::retryMediaPreview,
                viewModel::retryPdfDelivery,
                { title, url, assetId ->
                    navController.navigate(
                        PdfReaderRoute.create(
                            title,
                            url,
                            assetId
                        )
                    )
                },
                { navController.popBackStack() }
            )
        } else {
            // Fallback for invalid route arguments: a fixed message centered on the full screen.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("关联内容参数无效")
            }
        }
    }
}
