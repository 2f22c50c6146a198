package top.role.android.feature.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Cached composable NavIcon.
 *
 * 使用 AutoMirrored.Filled.ArrowBack 在 RTL（阿拉伯语/希伯来语）布局下自动反向
 */
internal val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}
