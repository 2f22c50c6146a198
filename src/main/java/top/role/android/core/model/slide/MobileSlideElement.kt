/*
 * Holds one slide element of any kind as a single serializable record, with fields grouped by
 * comments into text, image, shape, line, table, chart, group and connector sets, all nullable.
 * The `type` field says which kind the element is. Groups nest further elements through
 * `children`, so a tree of elements decodes from one JSON object.
 */
package top.role.android.core.model.slide

import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When decoding, a missing `id` is filled with a fresh random UUID, so decoding the same id-less
 * JSON twice gives different ids. A missing `type` becomes `Unsupported`. Fields typed
 * `JsonElement` keep their JSON as is, without mapping it to a model type.
 */
@Serializable
data class MobileSlideElement(
    val id: String = UUID.randomUUID().toString(),
    val type: MobileSlideElementKind = MobileSlideElementKind.Unsupported,
    val originalType: String? = null,
    val reason: String? = null,
    val rect: MobileSlideRect = MobileSlideRect(),
    val rotation: Double = 0.0,
    val zIndex: Double = 0.0,
    // text
    val content: MobileSlideTextContent? = null,
    // image
    val src: String? = null,
    val imageId: String? = null,
    val variantKind: String? = null,
    val alt: String? = null,
    val objectFit: String? = null,
    val focalX: Double? = null,
    val focalY: Double? = null,
    val borderRadius: Double? = null,
    val borderWidth: Double? = null,
    val borderColor: String? = null,
    val boxShadow: String? = null,
    val opacity: Double? = null,
    // shape
    val shapeType: String? = null,
    val fillColor: String? = null,
    val strokeColor: String? = null,
    val strokeWidth: Double? = null,
    val dashStyle: String? = null,
    val cornerRadius: Double? = null,
    val shadow: JsonElement? = null,
    // line / connector
    val arrowHeadStart: Boolean? = null,
    val arrowHeadEnd: Boolean? = null,
    val arrowHeadStyle: String? = null,
    val label: JsonElement? = null,
    // table
    val rows: Double? = null,
    val cols: Double? = null,
    val columnWidths: List<Double>? = null,
    val rowHeights: List<Double>? = null,
    val header: MobileSlideTableHeader? = null,
    val cells: Map<String, MobileSlideTableCell>? = null,
    // chart
    val chartId: String? = null,
    val showTitle: Boolean? = null,
    val backgroundMode: String? = null,
    val chart: MobileSlideChartRuntimeConfig? = null,
    // group
    val direction: String? = null,
    val gap: Double? = null,
    val children: List<MobileSlideElement>? = null,
    // connector-specific
    val from: JsonElement? = null,
    val to: JsonElement? = null,
    val routing: String? = null,
    val graphId: String? = null
)
