/*
 * Builds the main screen's top app bar and bottom navigation bar in Jetpack Compose. MainTopBar
 * keeps no state of its own. The flags in MainShellState decide whether the back button and each
 * action are shown, and every click goes to a callback the caller supplies. MainBottomBar walks
 * the fixed tab list and marks the tab whose route equals currentRoute as selected. It switches
 * tabs through the NavHostController, saving and restoring state so each tab keeps its own back
 * stack. The caller must pass the current route on every recomposition, or the selected tab will
 * not update.
 */
package top.role.android.feature.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Mail
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import top.role.android.app.navigation.MainDestination

/**
 * The order of this list is the left-to-right order of the tabs in the bottom bar. Each entry
 * pairs a destination with the icon drawn for it.
 */
private val mainNavigationItems =
    listOf(
        MainNavigationItem(MainDestination.Day, Icons.Outlined.Today),
        MainNavigationItem(MainDestination.Discover, Icons.Outlined.Explore),
        MainNavigationItem(MainDestination.Chat, Icons.Outlined.ChatBubbleOutline),
        MainNavigationItem(MainDestination.QuickStart, Icons.Outlined.GridView),
    )

/**
 * Each action is drawn only when its matching flag in state is true, and the order of the if
 * blocks below is the order the actions appear in the bar.
 */
@Composable
internal fun MainTopBar(
    state: MainShellState,
    onBack: () -> Unit,
    onLibrary: () -> Unit,
    onAccount: () -> Unit,
    onFriends: () -> Unit,
    onAddFriend: () -> Unit,
    onCreateGroup: () -> Unit,
    onMarketOrders: () -> Unit,
    onSettings: () -> Unit,
    onAdoption: () -> Unit,
    adoptionCount: Int,
) {
    TopAppBar(
        title = { Text(state.title) },
        navigationIcon = {
            if (state.showBack) {
                // When showBack is false, nothing is placed in the navigation slot.
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                }
            }
        },
        actions = {
            if (state.showLibrary) {
                IconButton(onClick = onLibrary) {
                    Icon(Icons.Outlined.MenuBook, contentDescription = "时光故事 Reader")
                }
            }
            if (state.showAdoption) {
                IconButton(onClick = onAdoption) {
                    // The badge shows adoptionCount exactly as given, so 3 shows "3", and zero is
                    // still drawn because nothing here hides it.
                    BadgedBox(badge = { Badge { Text(adoptionCount.toString()) } }) {
                        Icon(Icons.Outlined.Mail, contentDescription = "托养信箱 Hotbox")
                    }
                }
            }
            if (state.showAccount) {
                IconButton(onClick = onAccount) {
                    Icon(Icons.Outlined.VerifiedUser, contentDescription = "账号安全")
                }
            }
            if (state.showFriends) {
                IconButton(onClick = onFriends) {
                    Icon(Icons.Outlined.People, contentDescription = "好友")
                }
            }
            if (state.showCreateGroup) {
                IconButton(onClick = onCreateGroup) {
                    Icon(Icons.Outlined.PersonAdd, contentDescription = "创建群聊")
                }
            }
            if (state.showAddFriend) {
                IconButton(onClick = onAddFriend) {
                    // This uses the same PersonAdd icon as create-group, so the two differ only by
                    // their callback and content description.
                    Icon(Icons.Outlined.PersonAdd, contentDescription = "添加联系人")
                }
            }
            if (state.showMarketOrders) {
                // Orders is a clickable text label, not an icon. The padding widens its touch area
                // by 12dp on each side and 8dp above and below.
                Text(
                    text = "订单",
                    modifier = Modifier
                        .clickable(onClick = onMarketOrders)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            if (state.showSettings) {
                IconButton(onClick = onSettings) {
                    Icon(Icons.Default.Settings, contentDescription = "设置")
                }
            }
        },
    )
}

@Composable
internal fun MainBottomBar(
    navController: NavHostController,
    currentRoute: String?,
) {
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        mainNavigationItems.forEach { item ->
            val destination = item.destination
            // A tab is selected only when the route strings match exactly. A null currentRoute, or
            // a route that differs from destination.route, leaves every tab unselected.
            val selected = currentRoute == destination.route
            // Keying remember on the controller and the destination ordinal reuses the same click
            // lambda across recompositions. Passing a new controller creates a new lambda.
            val onClick =
                remember(navController, destination.ordinal) {
                    {
                        navController.navigate(destination.route) {
                            // Pops back to the graph's start destination and saves the state of
                            // the popped entries. This keeps tabs from stacking on one another, so
                            // Back from any tab goes to the start destination.
                            popUpTo(navController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // Tapping the tab that is already showing does not push a second copy
                            // of it.
                            launchSingleTop = true
                            // Brings back the state that was saved when this tab was last popped
                            // by the popUpTo above.
                            restoreState = true
                        }
                        // The explicit Unit result keeps the remembered lambda typed as () ->
                        // Unit, which is the type onClick expects.
                        Unit
                    }
                }
            NavigationBarItem(
                selected = selected,
                onClick = onClick,
                icon = { Icon(item.icon, contentDescription = destination.label) },
                label = { Text(destination.label) },
                colors =
                    NavigationBarItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.primary,
                        selectedTextColor = MaterialTheme.colorScheme.primary,
                        indicatorColor = MaterialTheme.colorScheme.secondaryContainer,
                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
            )
        }
    }
}
