/*
 * Holds fixed composable lambdas that draw the text labels of the slide Q&A sheet, so callers can
 * pass the same instances into button and text field slots on every composition.
 */
package top.role.android.feature.slide.qa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the slide Q&A sheet.
 */
public object ComposableSingletonsSlideAskSheetKt {
    // Label of the outlined close button in the ask sheet.
    public val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }

    // Placeholder shown in the question input field.
    public val questionPlaceholder: @Composable () -> Unit = {
        Text("输入你想问的问题，主讲人可以根据当前演示页理解上下文。")
    }

    /**
     * Row-scoped so it can fill a button's content slot; the text reads "mark as answered".
     */
    public val markAnsweredLabel: @Composable RowScope.() -> Unit = {
        Text("标记已回答")
    }

    /**
     * Row-scoped label reading "hide", used the same way as the other button labels.
     */
    public val hideLabel: @Composable RowScope.() -> Unit = {
        Text("隐藏")
    }

    // Label of the outlined close button in the question list.
    public val listCloseButtonLabel: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }
}
