/*
 * Holds one composable lambda that draws the auto-mirrored back-arrow icon with a fixed content
 * description; as an object property, every access returns the same lambda instance.
 */
package top.role.android.feature.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The AutoMirrored icon set flips the arrow horizontally in right-to-left layouts.
 */
internal object `ComposableSingletons$InAppBrowserScreenKt` {
    // Back-arrow icon used by the browser's navigation button.
    internal val `lambda$1536524278`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}
