/*
 * Supplies report and block-user icons as ready-made composable lambdas, tinted with the theme's
 * onSurface color.
 */
package top.role.android.feature.reading.interaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    /**
     * A property rather than a function, so callers can pass it straight into a composable icon
     * slot.
     */
    val reportIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Flag, contentDescription = "举报", tint = MaterialTheme.colorScheme.onSurface)
    }
    val blockUserIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Block, contentDescription = "屏蔽用户", tint = MaterialTheme.colorScheme.onSurface)
    }
}
