package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 图片块的带说明形态。
 */
@Serializable
@SerialName("image-figure")
data class MobileImageFigureBlock(
    override val id: String,
    override val sourceId: String? = null,
    val align: String,
    val size: MobileContentSize? = null,
    val cropMode: String? = null,
    val cropFocus: String? = null,
    val image: MobileImage,
    val caption: MobileCaption? = null,
) : MobileRenderBlock
