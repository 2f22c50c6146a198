/*
 * Pairs a MainDestination with the icon shown for it, private to this file.
 */
package top.role.android.feature.main

import androidx.compose.ui.graphics.vector.ImageVector
import top.role.android.app.navigation.MainDestination

private data class MainNavigationItem(
    val destination: MainDestination,
    val icon: ImageVector,
)
