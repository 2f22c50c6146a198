/*
 * Holds the title and visibility flags for the main screen's bars and actions. By default only the
 * top bar is shown, so each screen turns on what it needs.
 */
package top.role.android.feature.main

data class MainShellState(
    val title: String,
    val showTopBar: Boolean = true,
    val showBack: Boolean = false,
    val showLibrary: Boolean = false,
    val showAccount: Boolean = false,
    val showFriends: Boolean = false,
    val showAddFriend: Boolean = false,
    val showCreateGroup: Boolean = false,
    val showMarketOrders: Boolean = false,
    val showBottomBar: Boolean = false,
    val showSettings: Boolean = false,
    val showAdoption: Boolean = false,
)
