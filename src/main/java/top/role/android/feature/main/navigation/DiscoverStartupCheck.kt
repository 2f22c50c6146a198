/*
 * Picks the discover model's startup state from the dependencies' auth and connectivity flags.
 */
package top.role.android.feature.main.navigation

import top.role.android.core.auth.AuthState
import top.role.android.feature.discover.DiscoverViewModel

/**
 * 启动阶段确认探索模块初始展示，未登录和离线状态不启动视图模型。
 */
internal suspend fun discoverStartupCheck(
    dependencies: MainNavigationDependencies,
    model: DiscoverViewModel,
) {
    when {
        // Auth is checked first, so a user who is both signed out and offline sees the signed-out
        // state.
        dependencies.authState !is AuthState.SignedIn -> model.showSignedOut()
        !dependencies.remoteOnline -> model.showOffline()
        else -> model.start()
    }
}
