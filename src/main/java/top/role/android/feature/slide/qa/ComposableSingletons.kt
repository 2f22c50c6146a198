/*
 * Keeps fixed composable lambdas as object properties, so each is built once and reused instead of
 * being recreated on every recomposition.
 */
package top.role.android.feature.slide.qa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static button labels and hint text used by the slide ask sheet.
 */
internal object ComposableSingletons {
    val closeLabel: @Composable (RowScope.() -> Unit) = {
        Text("关闭")
    }

    /**
     * Shows the same text as closeLabel but is a separate instance.
     */
    val closeLabelAlt: @Composable (RowScope.() -> Unit) = {
        Text("关闭")
    }

    val inputHint: @Composable (() -> Unit) = {
        Text("输入你想问的问题，主讲人可以根据当前演示页理解上下文。")
    }

    val markAnsweredLabel: @Composable (RowScope.() -> Unit) = {
        Text("标记已回答")
    }

    val hideLabel: @Composable (RowScope.() -> Unit) = {
        Text("隐藏")
    }
}
