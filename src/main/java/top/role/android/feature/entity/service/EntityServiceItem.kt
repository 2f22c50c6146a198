/*
 * Models one help request with its reply and resolution details as a Kotlin object that
 * kotlinx.serialization can decode from JSON, mapping the "_id" and "_creationTime" keys onto id
 * and creationTime.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Properties with defaults may be missing from the input, but those without defaults, such as
 * spaceId, status, createdAt and updatedAt, must be present or decoding throws. Times are Doubles,
 * and incentiveIntent stays raw JSON with no fixed shape.
 */
@Serializable
data class EntityServiceItem(
    @SerialName("_id") val id: String,
    @SerialName("_creationTime") val creationTime: Double? = null,
    val spaceId: String,
    val requesterId: String,
    val requestType: String,
    val title: String,
    val contextSummary: String,
    val coreQuestion: String,
    val expectedHelp: String,
    val status: String,
    val references: List<EntityServiceReference>? = null,
    val incentiveC: Double? = null,
    val incentiveIntentId: String? = null,
    val assigneeId: String? = null,
    val acceptedAt: Double? = null,
    val acceptedBy: String? = null,
    val targetReplyAt: Double? = null,
    val responseNote: String? = null,
    val resultLink: String? = null,
    val resultLinkLabel: String? = null,
    val resultRef: EntityServiceReference? = null,
    val resolvedAt: Double? = null,
    val resolvedBy: String? = null,
    val createdAt: Double,
    val updatedAt: Double,
    val isRequester: Boolean? = null,
    val requester: EntityServiceRequester? = null,
    val incentiveIntent: JsonElement? = null,
)
