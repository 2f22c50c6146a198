/*
 * Holds the previous and next arrow icons as composable lambdas stored once in object properties,
 * so every use shares the same instance instead of building a new lambda.
 */
package top.role.android.feature.banner

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Arrow icons for stepping to the previous / next banner item.
internal object ComposableSingletonsBannerScreenKt {
    /**
     * The auto-mirrored arrows flip in right-to-left layouts, and the content descriptions give
     * accessibility services a spoken label.
     */
    val previousArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
            contentDescription = "上一条",
        )
    }

    val nextArrowIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "下一条",
        )
    }
}
