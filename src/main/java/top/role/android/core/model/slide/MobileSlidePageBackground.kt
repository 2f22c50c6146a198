package top.role.android.core.model.slide

import kotlinx.serialization.Serializable

/**
 * 页面级背景。
 *
 * 字段全可选：`kind` 缺省为 `none`，其余字段缺省为 `null`。
 *
 * - `color`: 单色背景色
 * - `imageId`: 背景图片
 * - `imageFit`: 图片填充方式
 * - `imageOpacity`: 图片不透明度
 * - `gradientPreset`: 渐变预设名
 */
@Serializable
data class MobileSlidePageBackground(
  val kind: String = "none",
  val color: String? = null,
  val imageId: String? = null,
  val imageFit: String? = null,
  val imageOpacity: Double? = null,
  val gradientPreset: String? = null
)
