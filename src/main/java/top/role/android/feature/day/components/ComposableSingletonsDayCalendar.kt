/*
 * Holds the two month-navigation arrow icons as composable lambdas. Each is built once with
 * composableLambdaInstance under its own fixed integer key and with tracking off, so every
 * reference gets the same instance.
 */
package top.role.android.feature.day.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/** 日历组件的 Compose 图标单例集合 */
object ComposableSingletonsDayCalendar {
    /** “上个月”左箭头图标 */
    internal val previousMonthIcon =
        composableLambdaInstance(
            key = -1424475546,
            tracked = false,
            block = @Composable {
                // The contentDescription gives screen readers a spoken label, and the AutoMirrored
                // icon flips direction in right-to-left layouts.
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "上个月")
            },
        )

    /** “下个月”右箭头图标 */
    internal val nextMonthIcon =
        composableLambdaInstance(
            key = 1897985359,
            tracked = false,
            block = @Composable {
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下个月")
            },
        )
}
