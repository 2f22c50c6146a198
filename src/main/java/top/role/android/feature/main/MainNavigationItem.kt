/*
 * Pairs a MainDestination with the icon shown for it, used by MainBars.
 */
package top.role.android.feature.main

import androidx.compose.ui.graphics.vector.ImageVector
import top.role.android.app.navigation.MainDestination

internal data class MainNavigationItem(
    val destination: MainDestination,
    val icon: ImageVector,
)
