package top.role.android.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonPrimitive

/**
 * Chart render block, serialized under the type name `chart`.
 */
@Serializable
@SerialName("chart")
@JsonClassDiscriminator("kind")
data class MobileChartBlock(
    override val id: String,
    override val sourceId: String? = null,
    val chartId: String,
    val title: String? = null,
    val caption: String? = null,
    val align: String? = null,
    val width: JsonPrimitive? = null,
    val height: Double? = null,
) : MobileRenderBlock
