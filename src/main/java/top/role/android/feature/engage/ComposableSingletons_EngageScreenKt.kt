package top.role.android.feature.engage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

// Lazy list item content blocks used by the engage screen.

object ComposableSingletons_EngageScreenKt {
  /** Empty-state for the recommended tasks section: 暂无推荐任务 */
  @JvmField
  val recommendedTasksEmptyState: @Composable LazyItemScope.() -> Unit = {
    EngageSectionEmpty("暂无推荐任务")
  }

  /** Empty-state for the recommended surveys section: 暂无推荐调查 */
  @JvmField
  val recommendedSurveysEmptyState: @Composable LazyItemScope.() -> Unit = {
    EngageSectionEmpty("暂无推荐调查")
  }

  /** Inline divider between list groups */
  @JvmField
  val sectionDivider: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider()
  }

  /** Inline divider between list groups */
  @JvmField
  val lambda_544575397: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider()
  }

  /** Empty-state for the recommended items section: 暂无推荐单品 */
  @JvmField
  val recommendedItemsEmptyState: @Composable LazyItemScope.() -> Unit = {
    EngageSectionEmpty("暂无推荐单品")
  }
}
