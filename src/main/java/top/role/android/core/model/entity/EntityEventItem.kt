/*
 * Serializable event entry; none of its five strings has a default, so decoding requires all.
 */
package top.role.android.core.model.entity

import kotlinx.serialization.Serializable

@Serializable
data class EntityEventItem(
    val id: String,
    val convexId: String,
    val title: String,
    val summary: String,
    val timeLabel: String
)
