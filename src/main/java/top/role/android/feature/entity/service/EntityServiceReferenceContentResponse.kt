/*
 * Serializable reply carrying an ok flag, with an optional code and JSON content that default to
 * null when absent.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class EntityServiceReferenceContentResponse(
    val ok: Boolean,
    val code: String? = null,
    val content: JsonObject? = null,
)
