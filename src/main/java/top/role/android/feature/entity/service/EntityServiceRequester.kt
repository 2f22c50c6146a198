/*
 * Serializable requester details; both fields default to null when absent.
 */
package top.role.android.feature.entity.service

import kotlinx.serialization.Serializable

@Serializable
data class EntityServiceRequester(
    val displayName: String? = null,
    val avatarUrl: String? = null,
)
